/*
 * Serializable comment record that nests its replies as a list of the same type, so a thread forms
 * a tree of DiaryCommentView objects. The same class serves as the body for posting a comment,
 * with the primitive diaryId and uid sitting beside the display fields. Display fields are boxed
 * and stay null when absent, while diaryId and uid default to 0.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 日记评论；也用作发表评论的请求体。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiaryCommentView implements Serializable {

	private static final long serialVersionUID = 1926701703917360888L;

	private Long id;
	private Long userId;
	private String userName;
	private Long userAttachmentId;
	private String commentContent;
	private Date createdDate;
	private String toUserName;
	/** 回复列表 */
	private List<DiaryCommentView> diaryComments;
	/**
	 * Boxed like superId, so it is null unless set.
	 */
	private Long commentTo;
	private long diaryId;
	private Long superId;
	/**
	 * Kept apart from userId: uid is a primitive and reads 0 when absent, whereas userId is null.
	 */
	private long uid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getUserAttachmentId() {
		return userAttachmentId;
	}

	public void setUserAttachmentId(Long userAttachmentId) {
		this.userAttachmentId = userAttachmentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	/**
	 * May return null when the JSON had no replies, so callers walking the tree must check before
	 * iterating; each reply can carry its own nested list.
	 */
	public List<DiaryCommentView> getDiaryComments() {
		return diaryComments;
	}

	/**
	 * Stores the given list itself, so later changes to that list show through this object.
	 */
	public void setDiaryComments(List<DiaryCommentView> diaryComments) {
		this.diaryComments = diaryComments;
	}

	public Long getCommentTo() {
		return commentTo;
	}

	public void setCommentTo(Long commentTo) {
		this.commentTo = commentTo;
	}

	public long getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(long diaryId) {
		this.diaryId = diaryId;
	}

	public Long getSuperId() {
		return superId;
	}

	public void setSuperId(Long superId) {
		this.superId = superId;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
