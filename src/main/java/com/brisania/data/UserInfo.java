/*
 * A bean of user profile fields that Jackson reads from and writes to JSON; properties it does not
 * know are skipped when reading.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 修改用户资料的请求体。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {

	/**
	 * Every field uses a wrapper type, so an unset value stays null instead of 0, and Jackson's
	 * default settings write it out as null.
	 */
	private Long id;
	private Long uid;
	private String phone;
	private String email;
	private String nickname;
	private Integer gender;
	private Long birthdate;
	private String fileName;
	/** Base64 编码的头像 */
	private String fileData;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Long getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Long birthdate) {
		this.birthdate = birthdate;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData) {
		this.fileData = fileData;
	}
}
