/*
 * Contact from the phone's address book with a contact id, name, number and avatar URL; unknown
 * JSON fields are skipped. The number is a string, so leading zeros and symbols such as + survive.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 手机通讯录联系人。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneContact implements Serializable {

	private static final long serialVersionUID = 6680085391192503930L;

	private long contactId;
	private String name;
	private String phoneNum;
	private String avatarUrl;

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
