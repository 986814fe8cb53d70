/*
 * Article or activity detail from JSON with unknown fields skipped. It holds an id, a title,
 * content, post and activity dates as strings, the author as a nested UserView, cover and share
 * URLs and a view count. ActivityEntity and ReadEntity each hold one of these as postInfo.
 */
package com.brisania.entity;

import com.brisania.data.UserView;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 文章 / 活动详情。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostInfoEntity implements Serializable {

	private static final long serialVersionUID = 579691518497634774L;

	private long id;
	private String postTitle;
	private String postContent;
	private String postDate;
	/**
	 * Both dates are raw strings; this class does no date parsing.
	 */
	private String activityDate;
	/**
	 * Serializing this object succeeds at run time only if the UserView it holds is serializable
	 * as well.
	 */
	private UserView author;
	private String coverUrl;
	private String shareUrl;
	/**
	 * The view count is a string, not a number, so arithmetic on it needs a parse first.
	 */
	private String viewCount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(String activityDate) {
		this.activityDate = activityDate;
	}

	public UserView getAuthor() {
		return author;
	}

	public void setAuthor(UserView author) {
		this.author = author;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}
}
