/*
 * Final, Serializable message record in which fields for diaries, posts, comments and users sit
 * side by side; any field not filled stays null or 0. Only timelineId, id and attentionId are
 * primitives and default to 0; every other field is boxed or a reference. Eight fields have
 * getters but no setters here: bookId, commentId, superId, diaryCreatedBy, superContent,
 * toUserAttachmentId, pushUrl and diaryPictures. Pictures appear in three forms: a String array, a
 * single String and an ArrayList of URL strings.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 消息视图
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class MessageView implements Serializable {
	private static final long serialVersionUID = -6096258790176465394L;
	private String content;
	private Date createdDate;
	/**
	 * Free-form string; this class does not restrict its values.
	 */
	private String action;

	/**
	 * Primitive, unlike the boxed diaryId and postId, so a message without a timeline reads 0.
	 */
	private long timelineId;
	private Long diaryId;
	private Long postId;
	private String timelineName;
	private Long fromUserId;
	private Long fromUserAttachmentId;
	private Long timelineAttachmentId;
	private String fromUserName;
	private Long categoryId;
	private Long channelId;
	private String diaryContent;
	private Long bookId;
	private Long toUserId;
	private Long commentId;
	private Long superId;
	private String toUserName;
	private String diaryCreatedBy;
	private String superContent;
	private Long toUserAttachmentId;
	private String pushUrl;
	/**
	 * Array form of the pictures; diaryPictures is a single String and pictureUrls an ArrayList,
	 * and none is derived from another.
	 */
	private String[] pictures;
	private String diaryPictures;
	/**
	 * Primitive like attentionId, so both read 0 when absent.
	 */
	private long id;
	private long attentionId;
	private String title;
	private String diaryTags;
	/**
	 * Boxed Boolean, so it has three states: true, false, or null when the JSON omits it.
	 */
	private Boolean enabled;
	private ArrayList<String> pictureUrls;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public long getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(long timelineId) {
		this.timelineId = timelineId;
	}

	public Long getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(Long diaryId) {
		this.diaryId = diaryId;
	}

	public Long getPostId() {
		return postId;
	}

	public void setPostId(Long postId) {
		this.postId = postId;
	}

	public String getTimelineName() {
		return timelineName;
	}

	public void setTimelineName(String timelineName) {
		this.timelineName = timelineName;
	}

	public Long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(Long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public Long getFromUserAttachmentId() {
		return fromUserAttachmentId;
	}

	public void setFromUserAttachmentId(Long fromUserAttachmentId) {
		this.fromUserAttachmentId = fromUserAttachmentId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public Long getTimelineAttachmentId() {
		return timelineAttachmentId;
	}

	public void setTimelineAttachmentId(Long timelineAttachmentId) {
		this.timelineAttachmentId = timelineAttachmentId;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public String getDiaryContent() {
		return diaryContent;
	}

	/**
	 * Getter only; this class declares no setter for bookId.
	 */
	public Long getBookId() {
		return bookId;
	}

	public Long getToUserId() {
		return toUserId;
	}

	/**
	 * The parameter is named id, but it is assigned to toUserId, not to the id field.
	 */
	public void setToUserId(Long id) {
		this.toUserId = id;
	}

	public Long getCommentId() {
		return commentId;
	}

	public Long getSuperId() {
		return superId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public String getDiaryCreatedBy() {
		return diaryCreatedBy;
	}

	public String getSuperContent() {
		return superContent;
	}

	public Long getToUserAttachmentId() {
		return toUserAttachmentId;
	}

	public String getPushUrl() {
		return pushUrl;
	}

	public String[] getPictures() {
		return pictures;
	}

	public String getDiaryPictures() {
		return diaryPictures;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAttentionId() {
		return attentionId;
	}

	public void setAttentionId(long attentionId) {
		this.attentionId = attentionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDiaryTags() {
		return diaryTags;
	}

	public void setDiaryTags(String diaryTags) {
		this.diaryTags = diaryTags;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public ArrayList<String> getPictureUrls() {
		return pictureUrls;
	}

	public void setPictureUrls(ArrayList<String> pictureUrls) {
		this.pictureUrls = pictureUrls;
	}

	/**
	 * The setters for diaryContent, pictures and toUserName are declared here, after the
	 * getter-only block, but work like the others.
	 */
	public void setDiaryContent(String diaryContent) {
		this.diaryContent = diaryContent;
	}

	public void setPictures(String[] pictures) {
		this.pictures = pictures;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}
}
