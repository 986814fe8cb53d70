/*
 * Stand-in for the QQ connect SDK's QQToken (com.tencent.connect.common): the app id and, after a
 * login, the user's openid and access token. Here it also carries the test identity's profile,
 * which UserInfo answers with.
 */
package com.tencent.connect.common;

public class QQToken {

	private final String appId;
	private String openId;
	private String accessToken;
	private String nickname;
	private String gender;
	private String figureUrl;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getFigureUrl() {
		return figureUrl;
	}

	public boolean isSessionValid() {
		// Ignores expiry, which the real token also checks.
		return openId != null && accessToken != null;
	}

	public void set(String openId, String accessToken, String nickname, String gender, String figureUrl) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.nickname = nickname;
		this.gender = gender;
		this.figureUrl = figureUrl;
	}
}
