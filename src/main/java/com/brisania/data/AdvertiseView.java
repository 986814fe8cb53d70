/*
 * A Jackson-mapped, Serializable bean; unknown JSON keys are skipped, and absent ones leave each
 * field at its default, 0 for type and null for the rest.
 */
package com.brisania.data;

import com.brisania.entity.PostInfoEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 发现页横幅（广告）视图。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdvertiseView implements Serializable {

	private static final long serialVersionUID = 4582642873835334846L;

	private int type;
	private String title;
	private String coverUrl;
	private String pushUrl;
	/**
	 * Jackson builds this PostInfoEntity from the nested JSON object under the postInfo key.
	 */
	private PostInfoEntity postInfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public String getPushUrl() {
		return pushUrl;
	}

	public void setPushUrl(String pushUrl) {
		this.pushUrl = pushUrl;
	}

	public PostInfoEntity getPostInfo() {
		return postInfo;
	}

	public void setPostInfo(PostInfoEntity postInfo) {
		this.postInfo = postInfo;
	}
}
