/*
 * A serializable data holder for a home page reply from JSON: three lists of HomePageEntities, a
 * diary count, an id, a name and an avatar as both a number and an address. Unknown JSON keys are
 * skipped. The lists stay null when their key is absent, so callers must check before iterating.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomePageResponse implements Serializable {
	
	private static final long serialVersionUID = 7981606678986165724L;
	/**
	 * The three lists share one element type and are filled and read separately.
	 */
	private List<HomePageEntities> attentions;
	private long diaryCount;
	private List<HomePageEntities> timelines;
	private List<HomePageEntities> families;
	private String avatarUrl;
	/**
	 * A numeric avatar value kept apart from avatarUrl; neither is computed from the other.
	 */
	private long avatar;

	public List<HomePageEntities> getAttentions() {
		return attentions;
	}

	public void setAttentions(List<HomePageEntities> attentions) {
		this.attentions = attentions;
	}

	/**
	 * Declared mid-class but, like every other field, set and read only through its plain
	 * accessors.
	 */
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDiaryCount() {
		return diaryCount;
	}

	public void setDiaryCount(long diaryCount) {
		this.diaryCount = diaryCount;
	}

	public List<HomePageEntities> getTimelines() {
		return timelines;
	}

	public void setTimelines(List<HomePageEntities> timelines) {
		this.timelines = timelines;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<HomePageEntities> getFamilies() {
		return families;
	}

	public void setFamilies(List<HomePageEntities> families) {
		this.families = families;
	}

	public long getAvatar() {
		return avatar;
	}

	public void setAvatar(long avatar) {
		this.avatar = avatar;
	}

}
