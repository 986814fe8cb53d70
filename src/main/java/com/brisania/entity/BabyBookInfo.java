/*
 * Full baby book as returned in JSON, filled by Jackson through the setters; fields the class does
 * not declare are skipped. It holds an id, a title and title page, a date range, page and diary
 * counts, a share URL and the ordered list of BookPage entries. The theme appears both as
 * bookThemeId and as a nested BabyBookTheme. Because the class is Serializable, every nested
 * object stored in it must be serializable too for serialization to succeed.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 宝贝书详情。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BabyBookInfo implements Serializable {

	private static final long serialVersionUID = 1350560037134375923L;

	private long id;
	private String title;
	private String titlePage;
	private String beginDate;
	private String endDate;
	private int totalPage;
	private int totalDiary;
	/**
	 * Nothing here keeps this id consistent with the nested theme object.
	 */
	private int bookThemeId;
	private BabyBookTheme theme;
	private String shareUrl;
	/**
	 * Null when the JSON has no bookPages field.
	 */
	private List<BookPage> bookPages;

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

	public String getTitlePage() {
		return titlePage;
	}

	public void setTitlePage(String titlePage) {
		this.titlePage = titlePage;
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

	public int getBookThemeId() {
		return bookThemeId;
	}

	public void setBookThemeId(int bookThemeId) {
		this.bookThemeId = bookThemeId;
	}

	public BabyBookTheme getTheme() {
		return theme;
	}

	public void setTheme(BabyBookTheme theme) {
		this.theme = theme;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public List<BookPage> getBookPages() {
		return bookPages;
	}

	public void setBookPages(List<BookPage> bookPages) {
		this.bookPages = bookPages;
	}
}
