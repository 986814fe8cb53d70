/*
 * Mutable holder for one page cell, with no JSON mapping and no Serializable. Its fields parallel
 * BabyBookCellRemote, except that text is content, the date is time and the picture is imageUrl.
 * It also adds showTime and a Bitmap.
 */
package com.brisania.entity;

import android.graphics.Bitmap;

/**
 * 宝贝书中的一个格子（文字或图片），客户端使用。
 */
public class BabyBookCell {

	private long id;
	private String category;
	private String content;
	private String time;
	private boolean showTime;
	private int delFlag;
	private int width;
	private int height;
	private String imageUrl;
	/**
	 * Null until a bitmap is set; nothing in this class loads it from imageUrl.
	 */
	private Bitmap imageBitmap;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	public int getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
