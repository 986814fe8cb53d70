/*
 * One bean covers login, registration and password reset. Each caller sets only the fields its
 * case needs, and NON_NULL keeps every unset field out of the written JSON. Unknown fields are
 * ignored when it is read back.
 */
package com.brisania.http.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * 登录 / 注册 / 重置密码的请求体。
 * 账号登录：account, password, loginType="meetstudio"；
 * 第三方登录：appId="1", token=openId, loginType=platform="qq"|"sina", osType="android"；
 * 注册：nickname, account, password, appId="1"。
 * 未设置的字段不发送。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Login implements Serializable {

	/**
	 * Java serialization checks this number, so changing it stops previously serialized instances
	 * from being read.
	 */
	private static final long serialVersionUID = 4710982341532712871L;

	/**
	 * All fields are String references and start as null, so a field is left out until it is set,
	 * and setting it back to null removes it from the body again.
	 */
	private String account;
	private String password;
	private String nickname;
	private String appId;
	private String loginType;
	private String platform;
	private String token;
	private String osType;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}
}
