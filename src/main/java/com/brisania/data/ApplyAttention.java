/*
 * Mutable request bean that Jackson fills through its setters; any JSON property without a
 * matching setter is skipped instead of raising an error.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 申请关心（加入家庭）的请求体。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplyAttention {

	/**
	 * Primitive like fuid, so an id missing from the JSON reads back as 0 rather than null.
	 */
	private long uid;
	private long fuid;
	private String nickname;
	/**
	 * Boxed, so it stays null when no role is sent.
	 */
	private Integer roleId;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getFuid() {
		return fuid;
	}

	public void setFuid(long fuid) {
		this.fuid = fuid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}
}
