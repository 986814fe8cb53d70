package com.brisania.popular.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Form body of the favour (like) toggle, POST /api/diary/favor: the diary or time flow id and
 * the user, both as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PraiseResponse implements Serializable {

	private static final long serialVersionUID = 6604418255302947171L;

	/** id of the liked diary or time flow */
	private String did;
	/** id of the liking user */
	private String uid;

	/**
	 * Both ids are text and stay null until set.
	 */
	public PraiseResponse() {
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
