/*
 * Serializable entry for one user in a diary's favor list, with a boxed record id, a primitive
 * user id, a name and an avatar URL.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 日记点赞的用户。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiaryFavorsView implements Serializable {

	private static final long serialVersionUID = 248357716735926387L;

	private Long id;
	/**
	 * Primitive, so a missing user id reads 0; the id above stays null instead.
	 */
	private long userId;
	private String userName;
	private String userAvatorUrl;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvatorUrl() {
		return userAvatorUrl;
	}

	public void setUserAvatorUrl(String userAvatorUrl) {
		this.userAvatorUrl = userAvatorUrl;
	}
}
