package com.brisania.auth.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Form body of POST /binding/user: registers (bindingType "new") a user who signed in through
 * WeChat, QQ or Weibo. The property names are the form keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OtherBindRequest implements Serializable {

	/**
	 * A fixed id lets a stored or passed copy keep deserializing while the fields change
	 * compatibly.
	 */
	private static final long serialVersionUID = -3571947217000927466L;

	private String appId;
	/** open id of the third-party account */
	private String token;
	/** WeChat union id; null for the other platforms */
	private String unionid;
	/** "weixin", "qq" or "sina" */
	private String platform;
	/** "new" creates a user for the third-party account */
	private String bindingType;
	private String nickname;
	/** avatar URL on the third-party platform */
	private String photo;
	/** 1 = male, 0 = female */
	private int gender;

	/**
	 * Jackson builds the bean empty and fills it through the setters. All strings start as null.
	 */
	public OtherBindRequest() {
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getBindingType() {
		return bindingType;
	}

	public void setBindingType(String bindingType) {
		this.bindingType = bindingType;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * gender defaults to 0, so a request built without setGender goes out as female.
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}
}
