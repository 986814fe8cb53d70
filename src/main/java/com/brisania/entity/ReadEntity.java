/*
 * Reading list entry from JSON, with the same three fields as ActivityEntity: a title, a cover URL
 * and the nested post details. Unknown fields are skipped.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 阅读列表项。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReadEntity implements Serializable {

	private static final long serialVersionUID = 4067056424221912489L;

	private String title;
	private String coverUrl;
	/**
	 * Null when the JSON lacks postInfo.
	 */
	private PostInfoEntity postInfo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public PostInfoEntity getPostInfo() {
		return postInfo;
	}

	public void setPostInfo(PostInfoEntity postInfo) {
		this.postInfo = postInfo;
	}
}
