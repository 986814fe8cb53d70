/*
 * Holds one category's description, title, total count and two long ids as plain fields with
 * getters and setters. It does no checks, and fields that are never set keep null or 0.
 */
package com.brisania.temp;

public class FMCategoryView {
	private String description;
	private String title;
	private int totalNum;
	private long iconId;
	private long categoryId;
	public String getDescription() {
		return description;
	}
	public String getTitle() {
		return title;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public long getIconId() {
		return iconId;
	}
	public long getCategoryId() {
		return categoryId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public void setIconId(long iconId) {
		this.iconId = iconId;
	}
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}
	
}
