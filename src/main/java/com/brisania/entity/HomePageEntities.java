/*
 * One entry on a personal home page, read from JSON with unknown fields skipped. It holds an id, a
 * name, an avatar URL, a role name, an attention flag, and a record count and record days.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 个人主页上的宝宝 / 关心 / 家人条目。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomePageEntities implements Serializable {

	private static final long serialVersionUID = 5720516451044454384L;

	private long id;
	private String name;
	private String avatarUrl;
	private String roleName;
	/**
	 * isAttention is a string rather than a boolean, and its getter and setter keep that name, so
	 * Jackson maps them to a property called isAttention.
	 */
	private String isAttention;
	/**
	 * Counts missing from the JSON read as 0, the int default.
	 */
	private int recordCount;
	private int recordDays;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public int getRecordDays() {
		return recordDays;
	}

	public void setRecordDays(int recordDays) {
		this.recordDays = recordDays;
	}
}
