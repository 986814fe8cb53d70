package com.brisania.auth.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Request body for joining a baby's family with an invite code (sent as JSON by
 * ChooseAddBabyWayActivity).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteCode implements Serializable {

	/**
	 * A fixed id lets serialized instances stay readable as long as the fields change compatibly.
	 */
	private static final long serialVersionUID = 2306140358617734512L;

	/** id of the user who enters the code */
	private long uid;
	/** the invite code as typed */
	private String code;
	/** family role the user picks for himself */
	private int roleId;

	/**
	 * Jackson needs this no-arg constructor to create the bean before calling the setters.
	 */
	public InviteCode() {
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
}
