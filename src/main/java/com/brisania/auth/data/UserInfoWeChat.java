package com.brisania.auth.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Java bean for Jackson, mapped from the WeChat sns/userinfo answer; passed to
 * OtherLoginActivity as the Intent extra "userInfoWeChat".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoWeChat implements Serializable {

	private static final long serialVersionUID = -1202476590358218723L;

	private String openid;
	private String nickname;
	/** 1 = male, 2 = female, 0 = unknown (WeChat's coding) */
	private int sex;
	private String headimgurl;
	private String unionid;

	/**
	 * Jackson needs this constructor. Unknown keys in the answer are skipped because of the
	 * annotation.
	 */
	public UserInfoWeChat() {
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * If the JSON has no sex key, the field stays 0, which reads as unknown.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getUnionid() {
		return unionid;
	}

	/**
	 * When the answer has no unionid, this stays null.
	 */
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
