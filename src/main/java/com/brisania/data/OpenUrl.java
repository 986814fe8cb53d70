/*
 * Wraps a single URL string read from JSON, ignoring unknown properties; the getter returns it
 * unchanged, possibly null.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenUrl implements Serializable {
	private static final long serialVersionUID = 4843105527499882579L;
	String openurl;

	public String getOpenurl() {
		return openurl;
	}

	public void setOpenurl(String openurl) {
		this.openurl = openurl;
	}

}
