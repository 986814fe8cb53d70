package com.brisania.auth.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The parts of the QQ get_user_info answer that the app keeps; passed to OtherLoginActivity as
 * the Intent extra "userInfoQQ".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoQQ implements Serializable {

	private static final long serialVersionUID = 5517021453184620931L;

	private String nickname;
	/** "1" = male, "0" = female (converted from QQ's "男"/"女") */
	private String gender;
	/** 100x100 avatar URL; the underscored name matches the QQ JSON key */
	private String figureurl_qq_2;

	public UserInfoQQ() {
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * gender is a String here, unlike the int gender in OtherBindRequest.
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * The getter and setter keep the underscores so the bean property stays figureurl_qq_2 and
	 * matches the JSON key.
	 */
	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public void setFigureurl_qq_2(String figureurl_qq_2) {
		this.figureurl_qq_2 = figureurl_qq_2;
	}
}
