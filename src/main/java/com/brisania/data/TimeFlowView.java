/*
 * Serializable feed entry carrying a title, content, author details, pictures and counters. Unlike
 * DiaryView, its counters are primitive ints that read 0 when absent, and its creation time is a
 * Long rather than a Date. The favor flag maps to the JSON key isFavor through getIsFavor and
 * setIsFavor, and isSql exposes the local flag as sql.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 时光流视图。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeFlowView implements Serializable {

	private static final long serialVersionUID = 4334873815678330464L;

	private long id;
	private String title;
	private String diaryContent;
	/**
	 * createdBy and userId are separate: the first is a primitive that reads 0, the second is
	 * boxed and null when absent.
	 */
	private long createdBy;
	/**
	 * A Long number, not a Date; this class does no conversion.
	 */
	private Long createdDate;
	private Long userId;
	private String userNickname;
	private String userAttachmentUrl;
	/**
	 * AlbumView entries; pictureUrls below is a separate list of strings.
	 */
	private List<AlbumView> pictures;
	private List<String> pictureUrls;
	/**
	 * A String, as in DiaryView.
	 */
	private String publicLevel;
	/**
	 * favorCount, commentCount and rewardSum are primitives, so missing counters read 0 instead of
	 * null.
	 */
	private int favorCount;
	private boolean isFavor;
	private int commentCount;
	private int rewardSum;
	private String shareUrl;
	private int deviceId;
	/** true 表示来自本地数据库，尚未上传 */
	private boolean sql;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDiaryContent() {
		return diaryContent;
	}

	public void setDiaryContent(String diaryContent) {
		this.diaryContent = diaryContent;
	}

	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	public Long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getUserAttachmentUrl() {
		return userAttachmentUrl;
	}

	public void setUserAttachmentUrl(String userAttachmentUrl) {
		this.userAttachmentUrl = userAttachmentUrl;
	}

	public List<AlbumView> getPictures() {
		return pictures;
	}

	public void setPictures(List<AlbumView> pictures) {
		this.pictures = pictures;
	}

	public List<String> getPictureUrls() {
		return pictureUrls;
	}

	public void setPictureUrls(List<String> pictureUrls) {
		this.pictureUrls = pictureUrls;
	}

	public String getPublicLevel() {
		return publicLevel;
	}

	public void setPublicLevel(String publicLevel) {
		this.publicLevel = publicLevel;
	}

	public int getFavorCount() {
		return favorCount;
	}

	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}

	/**
	 * Gives Jackson the property name isFavor; there is no isFavor() getter here, so no second
	 * favor property arises.
	 */
	public boolean getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getRewardSum() {
		return rewardSum;
	}

	public void setRewardSum(int rewardSum) {
		this.rewardSum = rewardSum;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Because the getter is is-prefixed, Jackson names the property sql.
	 */
	public boolean isSql() {
		return sql;
	}

	public void setSql(boolean sql) {
		this.sql = sql;
	}
}
