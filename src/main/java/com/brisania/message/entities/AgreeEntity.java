/*
 * Carries four long identifiers and an enabled flag as a plain serializable bean, filled and read
 * through its getters and setters; JSON properties it does not declare are skipped on
 * deserialization instead of causing an error.
 */
package com.brisania.message.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AgreeEntity implements Serializable{
	
	private static final long serialVersionUID = 8525841196424200285L;

	private long fid;

	/**
	 * Stays false, and each long id stays 0, when the matching JSON property is absent.
	 */
	private boolean enabled;

	private long uid;

	private long aid;

	private long mId;

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public long getmId() {
		return mId;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}
	
		
}
