/*
 * A plain bean that Jackson fills through its setters, skipping JSON keys it has no property for;
 * being Serializable, it can also be stored in a Bundle.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * 大事件（时间轴活动）视图，/api/timeline/activity 返回的列表项。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityView implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java serialization matching when fields are added or removed.
	 */
	private static final long serialVersionUID = 1415668864002733872L;

	/**
	 * Boxed fields are null when their key is missing from the JSON, while primitive ones such as
	 * activityPictureAngle stay 0 or false.
	 */
	private Long id;
	private String activityContent;
	private Date activityDate;
	private Long activityPicture;
	private int activityPictureAngle;
	/** 本地图片路径，仅客户端使用（未上传的大事件） */
	private String activityPicturePath;
	private String activityType;
	private boolean read;
	/** true 表示这条记录来自本地数据库，尚未上传 */
	private boolean sql;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	/**
	 * Jackson's default Date handling reads this from epoch milliseconds or standard date text.
	 */
	public Date getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(Date activityDate) {
		this.activityDate = activityDate;
	}

	public Long getActivityPicture() {
		return activityPicture;
	}

	public void setActivityPicture(Long activityPicture) {
		this.activityPicture = activityPicture;
	}

	public int getActivityPictureAngle() {
		return activityPictureAngle;
	}

	public void setActivityPictureAngle(int activityPictureAngle) {
		this.activityPictureAngle = activityPictureAngle;
	}

	public String getActivityPicturePath() {
		return activityPicturePath;
	}

	public void setActivityPicturePath(String activityPicturePath) {
		this.activityPicturePath = activityPicturePath;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Jackson maps isRead and isSql to the properties "read" and "sql".
	 */
	public boolean isSql() {
		return sql;
	}

	public void setSql(boolean sql) {
		this.sql = sql;
	}
}
