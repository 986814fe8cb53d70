/*
 * A serializable data holder for a saved book draft: owner and timeline ids, a date range, a
 * title, a creation date in long and short form, a theme id, page and diary totals, an enabled
 * flag and three cover address fields. Jackson fills it from JSON and skips unknown properties.
 * Accessors only store and return values, so any format or consistency between fields comes from
 * whoever sets them.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookDraftEntity implements Serializable {

	private static final long serialVersionUID = 6525841596424200285L;

	/**
	 * An int, unlike userId and timelineId, which are long.
	 */
	private int id;
	private long userId;
	private long timelineId;
	/**
	 * Dates are kept as strings; nothing here parses or checks their format or that beginDate
	 * precedes endDate.
	 */
	private String beginDate;
	private String endDate;
	private String title;
	private String createdDate;
	/**
	 * An int, while BabyBookTheme.getId returns a long, so moving a theme id into this field needs
	 * a narrowing cast.
	 */
	private int themeId;
	/**
	 * Totals are stored as given and not recomputed from the date range.
	 */
	private int totalPage;
	private int totalDiary;
	/**
	 * Defaults to false when the JSON has no such key.
	 */
	private boolean enable;
	/**
	 * The draft's own cover, kept separate from the theme cover fields below.
	 */
	private String frontCoverUrl;
	/**
	 * Held apart from themeFrontCoverUrl; neither field is derived from the other here.
	 */
	private String themeFrontCover;
	/**
	 * A second form of createdDate that is set on its own and not computed from it.
	 */
	private String createdDateShort;
	private String themeFrontCoverUrl;

	public String getFrontCoverUrl() {
		return frontCoverUrl;
	}

	public void setFrontCoverUrl(String frontCoverUrl) {
		this.frontCoverUrl = frontCoverUrl;
	}

	public String getCreatedDateShort() {
		return createdDateShort;
	}

	public void setCreatedDateShort(String createdDateShort) {
		this.createdDateShort = createdDateShort;
	}

	public String getThemeFrontCover() {
		return themeFrontCover;
	}

	public void setThemeFrontCover(String themeFrontCover) {
		this.themeFrontCover = themeFrontCover;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(long timelineId) {
		this.timelineId = timelineId;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalDiary() {
		return totalDiary;
	}

	public void setTotalDiary(int totalDiary) {
		this.totalDiary = totalDiary;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getThemeId() {
		return themeId;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	public String getThemeFrontCoverUrl() {
		return themeFrontCoverUrl;
	}

	public void setThemeFrontCoverUrl(String themeFrontCoverUrl) {
		this.themeFrontCoverUrl = themeFrontCoverUrl;
	}

}
