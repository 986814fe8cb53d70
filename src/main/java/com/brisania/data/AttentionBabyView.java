/*
 * Serializable, Jackson-bound holder for one followed baby entry. It pairs a timeline's id, name
 * and picture id with a user's id, name and picture id. Every id is boxed, so an id missing from
 * the response stays null, and unknown properties are ignored. Nothing is computed here: each
 * getter returns the field exactly as it was last set.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 关心（申请关注）宝宝视图。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttentionBabyView implements Serializable {

	/**
	 * Fixed so Java serialization of earlier instances keeps working after compatible field
	 * changes; changing it makes previously stored objects unreadable.
	 */
	private static final long serialVersionUID = 7180145223237185655L;

	private Long id;
	/**
	 * Kept as raw text; no status values are checked or mapped in this class.
	 */
	private String attentionStatus;
	/**
	 * A String here, unlike the Date birthdate in TimelineView, so the value is kept exactly as
	 * sent and any parsing is left to the caller.
	 */
	private String birthDate;
	private String memo;
	private Long timelineAttachmentId;
	private Long timelineId;
	private String timelineName;
	private Long userAttachmentId;
	private Long userId;
	private String userName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAttentionStatus() {
		return attentionStatus;
	}

	public void setAttentionStatus(String attentionStatus) {
		this.attentionStatus = attentionStatus;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Long getTimelineAttachmentId() {
		return timelineAttachmentId;
	}

	public void setTimelineAttachmentId(Long timelineAttachmentId) {
		this.timelineAttachmentId = timelineAttachmentId;
	}

	public Long getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(Long timelineId) {
		this.timelineId = timelineId;
	}

	public String getTimelineName() {
		return timelineName;
	}

	public void setTimelineName(String timelineName) {
		this.timelineName = timelineName;
	}

	public Long getUserAttachmentId() {
		return userAttachmentId;
	}

	public void setUserAttachmentId(Long userAttachmentId) {
		this.userAttachmentId = userAttachmentId;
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
}
