/*
 * Request bean holding a primitive user id with the old and new password strings; nothing is
 * validated or transformed here.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 修改密码的请求体。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PasswordInfo {

	/**
	 * Defaults to 0 when absent from the JSON.
	 */
	private long uid;
	private String oldPassword;
	private String password;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
