/*
 * Serializable record of one visit to a diary: the visitor's id, name and picture id, and when the
 * visit was created. All ids are boxed and stay null when absent.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * 日记访客。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiaryVisitView implements Serializable {

	private static final long serialVersionUID = 4072032177948257498L;

	private Long id;
	private Long userId;
	private String userName;
	private Long userAttachmentId;
	/**
	 * How this Date is parsed from JSON depends on the ObjectMapper's date settings, not on this
	 * class.
	 */
	private Date createdDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Long getUserAttachmentId() {
		return userAttachmentId;
	}

	public void setUserAttachmentId(Long userAttachmentId) {
		this.userAttachmentId = userAttachmentId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
}
