/*
 * Holds one activity list entry read by Jackson: a title, a cover URL and the nested post details,
 * with unknown JSON fields skipped instead of failing.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 活动列表项。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityEntity implements Serializable {

	/**
	 * Kept fixed so that serialized instances still match this class while its fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6647515980162705391L;

	private String title;
	private String coverUrl;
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
