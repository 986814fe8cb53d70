/*
 * Jackson fills this bean through its setters, skipping unknown JSON keys; most fields are boxed,
 * so an absent key leaves null rather than 0.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * 宝宝（时间轴）视图。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllBabyView implements Serializable {

	/**
	 * The fixed serialVersionUID keeps Java serialization working across field changes.
	 */
	private static final long serialVersionUID = 519093336446406191L;

	/**
	 * id, the attachment ids, timelineId and userId are Long, so a missing key leaves them null.
	 */
	private Long id;
	private String name;
	/**
	 * gender is an Integer, so callers must check it for null before unboxing.
	 */
	private Integer gender;
	/**
	 * Jackson reads birthdate with its default Date handling, such as epoch milliseconds.
	 */
	private Date birthdate;
	/** 服务器计算好的年龄显示文字 */
	private String age;
	private String description;
	private Long attachmentId;
	private Long timelineAttachmentId;
	private String timelineAttachmentUrl;
	private Long timelineId;
	private String timelineName;
	/**
	 * attentionStatus is kept as text, not as an enum, so any value the server sends is stored.
	 */
	private String attentionStatus;
	/**
	 * daysOfRecord and todayRecords are Integer too, and unboxing a missing count throws
	 * NullPointerException.
	 */
	private Integer daysOfRecord;
	private Integer todayRecords;
	private String familyRoleName;
	private Long userId;
	private String userName;
	private Long userAttachmentId;
	/**
	 * errorCode and errorReason are plain strings read like any other field; nothing here checks
	 * them.
	 */
	private String errorCode;
	private String errorReason;
	/** 列表中的选中状态，仅客户端使用 */
	private boolean selectState;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(Long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public Long getTimelineAttachmentId() {
		return timelineAttachmentId;
	}

	public void setTimelineAttachmentId(Long timelineAttachmentId) {
		this.timelineAttachmentId = timelineAttachmentId;
	}

	public String getTimelineAttachmentUrl() {
		return timelineAttachmentUrl;
	}

	public void setTimelineAttachmentUrl(String timelineAttachmentUrl) {
		this.timelineAttachmentUrl = timelineAttachmentUrl;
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

	public String getAttentionStatus() {
		return attentionStatus;
	}

	public void setAttentionStatus(String attentionStatus) {
		this.attentionStatus = attentionStatus;
	}

	public Integer getDaysOfRecord() {
		return daysOfRecord;
	}

	public void setDaysOfRecord(Integer daysOfRecord) {
		this.daysOfRecord = daysOfRecord;
	}

	public Integer getTodayRecords() {
		return todayRecords;
	}

	public void setTodayRecords(Integer todayRecords) {
		this.todayRecords = todayRecords;
	}

	public String getFamilyRoleName() {
		return familyRoleName;
	}

	public void setFamilyRoleName(String familyRoleName) {
		this.familyRoleName = familyRoleName;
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

	/**
	 * The get prefix, rather than is, still makes this a Jackson property named selectState, so it
	 * is written out when the object is serialized to JSON and read back when present.
	 */
	public boolean getSelectState() {
		return selectState;
	}

	/**
	 * As a primitive boolean, it starts false in every freshly built instance, including the ones
	 * Jackson creates.
	 */
	public void setSelectState(boolean selectState) {
		this.selectState = selectState;
	}
}
