/*
 * Serializable summary of one timeline with a boxed id, name, birthdate, picture id and attention
 * status, all null when absent.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * 时间轴（宝宝）的简要视图。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimelineView implements Serializable {

	private static final long serialVersionUID = 7600666298025108065L;

	private Long id;
	private String name;
	private Date birthdate;
	/**
	 * Named attachmentId here, where the other views use timelineAttachmentId for the same kind of
	 * value.
	 */
	private Long attachmentId;
	/**
	 * Free text, as in DiaryView and AttentionBabyView.
	 */
	private String attentionStatus;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public Long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(Long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getAttentionStatus() {
		return attentionStatus;
	}

	public void setAttentionStatus(String attentionStatus) {
		this.attentionStatus = attentionStatus;
	}
}
