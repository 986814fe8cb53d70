/*
 * Navigation tag item from JSON: an id, a name, a value, a tag colour, two display flags and the
 * selected flag. Unknown fields are skipped.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 导航（分类标签）项。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Navigation implements Serializable {

	private static final long serialVersionUID = 6312301142680888125L;

	private int id;
	private String name;
	private String value;
	/**
	 * The colour is kept as the string received; this class does no parsing.
	 */
	private String tagColor;
	private boolean showTag;
	private boolean showBig;
	/** 选中状态，仅客户端使用 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTagColor() {
		return tagColor;
	}

	public void setTagColor(String tagColor) {
		this.tagColor = tagColor;
	}

	public boolean isShowTag() {
		return showTag;
	}

	public void setShowTag(boolean showTag) {
		this.showTag = showTag;
	}

	public boolean isShowBig() {
		return showBig;
	}

	public void setShowBig(boolean showBig) {
		this.showBig = showBig;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Named setIsSelected, not setSelected, so the setter's bean property name differs from that
	 * of the getter isSelected.
	 */
	public void setIsSelected(boolean selected) {
		this.selected = selected;
	}
}
