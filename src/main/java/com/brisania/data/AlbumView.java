/*
 * Carries one album photo entry decoded from JSON, with unknown JSON fields skipped. Most
 * accessors store and return values unchanged. A few getters substitute defaults for missing
 * values: ids read as 0, and memo and user name read as empty text. The day getter fills itself in
 * from the photo date the first time it is needed.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumView implements Serializable {
	private static final long serialVersionUID = 8856243404509539401L;
	private Long id;
	private Long photoId;
	private String memo;
	private Long userAttachmentId;
	private Date photoDate;
	private Boolean monthlyCover;
	private Long userId;
	private String userName;
	private Long timelineId;
	private boolean local;
	private int photoYear;
	private int photoMonth;
	/**
	 * Zero means the day is not yet known; getPhotoDay then derives it from photoDate.
	 */
	private int photoDay;
	private String photoUrl;
	private int monthlyNum;
	// TODO: 这个和服务器无关，是客户端用来标志选中状态的。不应该放在这个类里。
	private boolean selected;
	private int position;
	
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setPhotoDay(int photoDay) {
		this.photoDay = photoDay;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * Returns the same wrapper value as getMonthlyCover, which may be null; unboxing a null result
	 * into a boolean throws NullPointerException.
	 */
	public Boolean isMonthlyCover() {
		return monthlyCover;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isLocal() {
		return local;
	}

	public void setTimelineId(Long timelineId) {
		this.timelineId = timelineId;
	}

	public Long getTimelineId() {
		return timelineId;
	}

	public Long getId() {
		// A missing id reads as 0, so callers never get null, but a stored id of 0 and an absent
		// one then look the same.
		return id == null ? 0 : id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	
	public int getPhotoYear() {
		return photoYear;
	}

	public void setPhotoYear(int photoYear) {
		this.photoYear = photoYear;
	}

	public int getPhotoMonth() {
		return photoMonth;
	}

	public int getPhotoDay() {
		// Derives the day from photoDate with the device's default calendar and time zone, then
		// caches it in photoDay. For example, a date falling on the 17th returns 17, and it keeps
		// returning 17 even if setPhotoDate later changes the date, until setPhotoDay(0) clears
		// the cache. With no date the result stays 0.
		if (photoDay == 0 && photoDate != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(photoDate);
			photoDay = c.get(Calendar.DAY_OF_MONTH);
		}
		return photoDay;
	}
	
	
	public void setPhotoMonth(int photoMonth) {
		this.photoMonth = photoMonth;
	}

	public Long getPhotoId() {
		// Like getId, a missing photo id reads as 0.
		return photoId == null ? 0 : photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public Date getPhotoDate() {
		return photoDate;
	}

	public void setPhotoDate(Date photoDate) {
		this.photoDate = photoDate;
	}

	public String getMemo() {
		// A null memo reads as an empty string.
		return memo != null ? memo : "";
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Boolean getMonthlyCover() {
		return monthlyCover;
	}

	public void setMonthlyCover(Boolean monthlyCover) {
		this.monthlyCover = monthlyCover;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		// Both a null name and the literal text "null" read as empty; any other string passes
		// through unchanged.
		return userName == null || userName.equals("null") ? ""
				: userName;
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
	public int getMonthlyNum() {
		return monthlyNum;
	}

	public void setMonthlyNum(int monthlyNum) {
		this.monthlyNum = monthlyNum;
	}
	/**
	 * Kept as one string; this class does not parse or split it.
	 */
	private String pictureUrls;

	public String getPictureUrls() {
		return pictureUrls;
	}

	public void setPictureUrls(String pictureUrls) {
		this.pictureUrls = pictureUrls;
	}

}
