package com.brisania.message.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the message overview (/api/message/list/other): the latest message of a category
 * ("systems") or of one sender ("page"), with the number of unread messages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessagePreview implements Serializable {

	/**
	 * Keep unchanged while serialised copies of this class may still be read back.
	 */
	private static final long serialVersionUID = -4216093853472195570L;

	/** "institution", "friend", "system" or "reward"; for sender rows the sender kind */
	private String type;
	/** id of the sending user */
	private long fromId;
	/** display name of the sender or category */
	private String nickname;
	/** attachment id of the sender's avatar */
	private Long photoId;
	/** text of the latest message */
	private String content;
	/** time of the latest message, read from epoch milliseconds */
	private Date createdDate;
	/** number of unread messages */
	private int unRead;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Primitive: a missing fromId, as in category rows, reads as 0.
	 */
	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Nullable: null when the JSON has no photoId, so check before building an avatar URL.
	 */
	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Null when the JSON has no createdDate.
	 */
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * Primitive: a missing count reads as 0.
	 */
	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}
}
