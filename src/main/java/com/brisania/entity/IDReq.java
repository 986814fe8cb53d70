/*
 * Request body of ids. uid and tid are primitive longs that default to 0, aid is a Long that stays
 * null unless set, and albumIds is a string.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 只带 id 的请求体。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IDReq {

	private long uid;
	private long tid;
	private Long aid;
	private String albumIds;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public Long getAid() {
		return aid;
	}

	public void setAid(Long aid) {
		this.aid = aid;
	}

	public String getAlbumIds() {
		return albumIds;
	}

	public void setAlbumIds(String albumIds) {
		this.albumIds = albumIds;
	}
}
