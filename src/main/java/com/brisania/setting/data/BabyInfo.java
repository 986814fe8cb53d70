package com.brisania.setting.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Body of the baby create/modify calls (JSON through RestTemplate): the baby's data and,
 * optionally, a new avatar as base64. Also handed on between the add-baby screens.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BabyInfo implements Serializable {

	/**
	 * Fixed so a BabyInfo passed between the add-baby screens still deserialises after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = -8431275094431167735L;

	/** user who creates or edits the baby */
	private long uid;

	/** timeline id of the baby; null when a new baby is created */
	private Long tid;

	/** baby's name */
	private String nickname;

	/** 0 or 1, as the server codes gender */
	private int gender;

	/** birth date, epoch milliseconds */
	private long birthdate;

	/** introduction text */
	private String description;

	/** family role of the user towards the baby */
	private int roleId;

	/** avatar file name; the app sends a time stamp */
	private String fileName;

	/** avatar image, base64 */
	private String fileData;

	/**
	 * Jackson needs this no-argument constructor to build the object.
	 */
	public BabyInfo() {
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * tid is boxed so "no timeline yet" is null rather than 0; uid, gender, birthdate and roleId
	 * are primitives and read 0 when never set.
	 */
	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public long getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(long birthdate) {
		this.birthdate = birthdate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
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
