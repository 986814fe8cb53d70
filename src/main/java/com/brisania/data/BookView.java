/*
 * Serializable per-month summary holding a year, a month, an item count and an optional cover id,
 * plus two flags the client sets for its own list display. Because of the is-getters, Jackson
 * writes the flags under selected and showYear. Because of the setter names, it reads them back
 * only under isSelected and isShowYear.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 按月统计的日记（宝贝书的一个月）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookView implements Serializable {

	private static final long serialVersionUID = 684925253724247844L;

	/**
	 * Primitives, so a month missing from the JSON shows as year 0, month 0, count 0 rather than
	 * null.
	 */
	private int year;
	private int month;
	private int count;
	/**
	 * Boxed; null when the JSON carries no cover.
	 */
	private Long coverId;
	/** 选中状态，仅客户端使用 */
	private boolean selected;
	/** 是否显示年份标题，仅客户端使用 */
	private boolean showYear;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Long getCoverId() {
		return coverId;
	}

	public void setCoverId(Long coverId) {
		this.coverId = coverId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setIsSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isShowYear() {
		return showYear;
	}

	public void setIsShowYear(boolean showYear) {
		this.showYear = showYear;
	}
}
