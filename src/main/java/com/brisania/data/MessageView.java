package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 消息视图。
 * 与 temp.BabyMessageView（未被使用）内容相近。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageView implements Serializable {

	private static final long serialVersionUID = 8778350489790199556L;

	private long id;
	private String action;
	private long attentionId;
	private String title;
	private String content;
	private Date createdDate;
	private String diaryContent;
	private Long diaryId;
	private String diaryTags;
	private Boolean enabled;
	private Long fromUserAttachmentId;
	private Long fromUserId;
	private String fromUserName;
	private ArrayList<String> pictureUrls;
	private String[] pictures;
	private long timelineId;
	private String timelineName;
	private String toUserName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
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

	public String getDiaryContent() {
		return diaryContent;
	}

	public void setDiaryContent(String diaryContent) {
		this.diaryContent = diaryContent;
	}

	public Long getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(Long diaryId) {
		this.diaryId = diaryId;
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

	public Long getFromUserAttachmentId() {
		return fromUserAttachmentId;
	}

	public void setFromUserAttachmentId(Long fromUserAttachmentId) {
		this.fromUserAttachmentId = fromUserAttachmentId;
	}

	public Long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(Long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public ArrayList<String> getPictureUrls() {
		return pictureUrls;
	}

	public void setPictureUrls(ArrayList<String> pictureUrls) {
		this.pictureUrls = pictureUrls;
	}

	public String[] getPictures() {
		return pictures;
	}

	public void setPictures(String[] pictures) {
		this.pictures = pictures;
	}

	public long getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(long timelineId) {
		this.timelineId = timelineId;
	}

	public String getTimelineName() {
		return timelineName;
	}

	public void setTimelineName(String timelineName) {
		this.timelineName = timelineName;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}
}
