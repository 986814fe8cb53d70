/*
 * Serializable user record that serves both as the user-centre response and as a request body, so
 * error fields, several ids and upload fields share one object. The public isDirty field is marked
 * @JsonIgnore, so it never enters or leaves JSON and only tracks local state. Every other field is
 * boxed or a string, so any value missing from the JSON stays null, including gender and
 * birthdate.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 用户中心返回的用户视图（errorCode 为 "0" 表示成功）；也用作请求体。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserView implements Serializable {

	private static final long serialVersionUID = 8879915369438756457L;

	/**
	 * A String, so checks compare text; a null code is distinct from any value.
	 */
	private String errorCode;
	private String errorReason;
	/**
	 * userId, id and uid are three separate ids set independently; no getter falls back to
	 * another.
	 */
	private Long userId;
	private Long id;
	private String userNickname;
	private String nickname;
	private Long userAttachmentId;
	private String attachmentUrl;
	private String access;
	/**
	 * Keeps its underscore, and Jackson maps getAccess_code and setAccess_code to the JSON key
	 * access_code.
	 */
	private String access_code;
	private Long timelineId;
	/**
	 * Boxed Integer, so gender can be null, unlike the primitive gender in FamilyView.
	 */
	private Integer gender;
	/** 毫秒时间戳 */
	private Long birthdate;
	/**
	 * phone and email are plain strings with no format checks here.
	 */
	private String phone;
	private String email;
	private Long uid;
	private String fileName;
	/** Base64 编码的文件内容 */
	private String fileData;

	/** 资料已在本地修改、尚未同步。 */
	@JsonIgnore
	public boolean isDirty;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Long getUserAttachmentId() {
		return userAttachmentId;
	}

	public void setUserAttachmentId(Long userAttachmentId) {
		this.userAttachmentId = userAttachmentId;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getAccess_code() {
		return access_code;
	}

	public void setAccess_code(String access_code) {
		this.access_code = access_code;
	}

	public Long getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(Long timelineId) {
		this.timelineId = timelineId;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Long getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Long birthdate) {
		this.birthdate = birthdate;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData) {
		this.fileData = fileData;
	}
}
