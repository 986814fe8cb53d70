/*
 * Feedback request body of five strings: the text, a contact, the creator, the operating system
 * and a version string. Unknown JSON fields are ignored on reading, and every field stays null
 * until set.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 意见反馈的请求体。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedBackReq {

	private String content;
	private String contact;
	private String createdBy;
	private String os;
	private String version;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
