package com.brisania.give.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Form body of POST /api/diary/reward: a tip (打赏) from a user to a diary.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiveEntity implements Serializable {

	private static final long serialVersionUID = -8113620948562907713L;

	/** paying user */
	private long uid;
	/** diary that is tipped */
	private long did;
	/** amount in yuan */
	private float fee;
	/** "balance", "alipay" or "wxpay" */
	private String source;

	/**
	 * Jackson needs this no-argument constructor to build the object.
	 */
	public GiveEntity() {
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getDid() {
		return did;
	}

	public void setDid(long did) {
		this.did = did;
	}

	public float getFee() {
		return fee;
	}

	/**
	 * A float cannot hold most yuan amounts exactly, e.g. 0.1. There is no range check, so 0 or a
	 * negative amount passes.
	 */
	public void setFee(float fee) {
		this.fee = fee;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
