/*
 * Serializable role entry pairing a role's id, display name and code with a nickname and user
 * name. Every value is boxed or a string, so any value absent from the JSON stays null.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 家庭角色（爸爸、妈妈……）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyRoleView implements Serializable {

	private static final long serialVersionUID = 5522895491346532597L;

	private Long id;
	private String roleName;
	/**
	 * Kept as free text; this class does not check codes against any list.
	 */
	private String roleCode;
	private String nickname;
	private String userName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
