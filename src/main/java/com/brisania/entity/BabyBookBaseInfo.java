/*
 * Has no JSON annotation and does not implement Serializable. It holds strings for the name, both
 * totals, the cover id, year and month, and an int theme. It also holds in-memory bitmaps for the
 * cover and the page backgrounds.
 */
package com.brisania.entity;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 正在生成 / 浏览的宝贝书的基本信息（客户端使用）。
 */
public class BabyBookBaseInfo {

	private String name;
	private int theme;
	/**
	 * The totals are strings here, unlike the int totals in BabyBookInfo, so copying between the
	 * two classes needs a conversion.
	 */
	private String totalDiary;
	private String totalPage;
	private String coverId;
	private String year;
	private String month;
	private Bitmap bmCover;
	/**
	 * The setters store the bitmap objects themselves, not copies.
	 */
	private List<Bitmap> backgrounds;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTheme() {
		return theme;
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	public String getTotalDiary() {
		return totalDiary;
	}

	public void setTotalDiary(String totalDiary) {
		this.totalDiary = totalDiary;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public String getCoverId() {
		return coverId;
	}

	public void setCoverId(String coverId) {
		this.coverId = coverId;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public Bitmap getBmCover() {
		return bmCover;
	}

	public void setBmCover(Bitmap bmCover) {
		this.bmCover = bmCover;
	}

	public List<Bitmap> getBackgrounds() {
		return backgrounds;
	}

	public void setBackgrounds(List<Bitmap> backgrounds) {
		this.backgrounds = backgrounds;
	}
}
