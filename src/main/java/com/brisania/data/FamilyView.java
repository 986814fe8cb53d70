/*
 * Serializable record for one family member, combining a family link, the user's names and
 * picture, a role name, two birthdates and two flags. Ids are boxed and null when absent, while
 * gender, enabled and founder are primitives that default to 0 and false. LovedPleaseView wraps a
 * list of these.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * 家庭成员视图。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyView implements Serializable {

	private static final long serialVersionUID = 5011344435699378879L;

	private Long id;
	/**
	 * Distinct from id and userId; the three are set independently and never derived from one
	 * another.
	 */
	private Long familyId;
	private Long userId;
	private String userName;
	private String nickname;
	/**
	 * name, nickname and userName are three separate strings with no fallback between them.
	 */
	private String name;
	private String roleName;
	/**
	 * Primitive, so a missing gender reads 0; the meaning of each value is not defined here.
	 */
	private int gender;
	/**
	 * birthdate and userBirthdate are set independently, and neither getter falls back to the
	 * other.
	 */
	private Date birthdate;
	private Date userBirthdate;
	private Long userAttachmentId;
	/**
	 * Boxed, so it is null when the JSON carries no count.
	 */
	private Integer attentionTimelineNum;
	/**
	 * enabled and founder both default to false when absent from the JSON.
	 */
	private boolean enabled;
	private boolean founder;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getFamilyId() {
		return familyId;
	}

	public void setFamilyId(Long familyId) {
		this.familyId = familyId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public Date getUserBirthdate() {
		return userBirthdate;
	}

	public void setUserBirthdate(Date userBirthdate) {
		this.userBirthdate = userBirthdate;
	}

	public Long getUserAttachmentId() {
		return userAttachmentId;
	}

	public void setUserAttachmentId(Long userAttachmentId) {
		this.userAttachmentId = userAttachmentId;
	}

	public Integer getAttentionTimelineNum() {
		return attentionTimelineNum;
	}

	public void setAttentionTimelineNum(Integer attentionTimelineNum) {
		this.attentionTimelineNum = attentionTimelineNum;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFounder() {
		return founder;
	}

	public void setFounder(boolean founder) {
		this.founder = founder;
	}
}
