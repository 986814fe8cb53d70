/*
 * Cell of a baby book page as delivered in JSON, read by Jackson with unknown fields ignored; a
 * BookPage holds a list of these. It carries an id, a category, text in bookStr, the diary date as
 * a string, a delete flag, a width, a height and a picture URL.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 服务器返回的宝贝书格子。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BabyBookCellRemote implements Serializable {

	/**
	 * A fixed serial version keeps serialized cells compatible as long as the fields are.
	 */
	private static final long serialVersionUID = 3897149947573204859L;

	private long id;
	private String category;
	private String bookStr;
	private String diaryDate;
	/**
	 * delFlag is a raw int, and this class gives its values no meaning.
	 */
	private int delFlag;
	private int width;
	private int height;
	private String picUrl;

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

	public String getBookStr() {
		return bookStr;
	}

	public void setBookStr(String bookStr) {
		this.bookStr = bookStr;
	}

	public String getDiaryDate() {
		return diaryDate;
	}

	public void setDiaryDate(String diaryDate) {
		this.diaryDate = diaryDate;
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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
