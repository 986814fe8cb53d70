/*
 * Request body with the ids uid and tid plus a memo, all three as strings; unknown JSON fields are
 * ignored when it is read back.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 加关心的请求体。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddCareReq {

	private String uid;
	private String tid;
	private String memo;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
