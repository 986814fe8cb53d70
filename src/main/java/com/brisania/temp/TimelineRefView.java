/*
 * Plain data holder that links a timeline, by name and id, with an attachment id, a user by name
 * and id, and an attention flag. Every field uses an object type, so it starts as null and stays
 * null until set. Callers that unbox getTimelineId, getAttachmentId, getUserId or getAttention
 * must check for null first.
 */
package com.brisania.temp;

public final class TimelineRefView {

	private String timelineName;

	private Long timelineId;

	private Long attachmentId;

	private String userName;

	private Long userId;

	/**
	 * Because the type is a boxed Boolean, the flag has three states: true, false, or null when it
	 * was never set.
	 */
	private Boolean attention;

	public String getTimelineName() {
		return timelineName;
	}

	public void setTimelineName(String timelineName) {
		this.timelineName = timelineName;
	}

	public Long getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(Long timelineId) {
		this.timelineId = timelineId;
	}

	public Long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(Long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Boolean getAttention() {
		return attention;
	}

	public void setAttention(Boolean attention) {
		this.attention = attention;
	}

}
