/*
 * A serializable data holder for a book theme: front and back cover addresses, a background string
 * and a list of background addresses, a default flag, a numeric id and a selection flag. Jackson
 * fills it from JSON and skips any unknown property. Every field is read and written only through
 * plain accessors, with no checks or links between fields.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BabyBookTheme implements Serializable {

	/**
	 * Changing this value stops Java serialization from reading instances written under the old
	 * value.
	 */
	private static final long serialVersionUID = 8015910351597897065L;
	private String description;
	private String frontCoverUrl;
	private String backCoverUrl;
	/**
	 * Kept apart from backGroundUrls; nothing here derives one from the other.
	 */
	private String backgrounds;
	private List<String> backGroundUrls;
	/**
	 * Jackson names bean properties from accessors, so isDefault() maps to the JSON key "default"
	 * while setIsDefault maps to "isDefault"; renaming either accessor changes which key is
	 * written or read.
	 */
	private boolean isDefault;
	private long id;
	/**
	 * Independent of isDefault; a theme can be default without being selected.
	 */
	private boolean selected;

	public String getFrontCoverUrl() {
		return frontCoverUrl;
	}

	public void setFrontCoverUrl(String frontCoverUrl) {
		this.frontCoverUrl = frontCoverUrl;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBackCoverUrl() {
		return backCoverUrl;
	}

	public void setBackCoverUrl(String backCoverUrl) {
		this.backCoverUrl = backCoverUrl;
	}

	public List<String> getBackGroundUrls() {
		return backGroundUrls;
	}

	public void setBackGroundUrls(List<String> backGroundUrls) {
		this.backGroundUrls = backGroundUrls;
	}

	public String getBackgrounds() {
		return backgrounds;
	}

	public void setBackgrounds(String backgrounds) {
		this.backgrounds = backgrounds;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

}
