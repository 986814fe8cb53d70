package com.brisania.temp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One post (贴子) in a post list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostView implements Serializable {

	/**
	 * Fixed so serialized posts stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -3460518672013918020L;

	/** post id */
	private long id;

	/** title */
	private String postTitle;

	/** text of the post */
	private String postContent;

	/** time of posting, as text */
	private String postDate;

	/** name of the author */
	private String author;

	/** cover image URL */
	private String coverUrl;

	/** page used when the post is shared */
	private String shareUrl;

	/** number of views */
	private int viewCount;

	/**
	 * Jackson needs this no-argument constructor.
	 */
	public PostView() {
	}

	/**
	 * id and viewCount are primitives and read 0 when the JSON lacks them; postDate is passed on
	 * as text, unparsed.
	 */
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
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

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
}
