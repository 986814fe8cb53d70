/*
 * Maps one row of the xUtils table "DBUnUploadTimeFlow", holding a single text column next to the
 * key, and can also be read from JSON by Jackson.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DBUnUploadTimeFlow")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DBUnUploadTimeFlow implements Serializable {

	private static final long serialVersionUID = 4934806657029812090L;

	/**
	 * The table key; it has no accessors here and is set only through the database mapping.
	 */
	@Column(name = "id", isId = true)
	private int id;

	/**
	 * Whole record stored as one string.
	 */
	@Column(name = "unUploadTimeFlowInfo")
	private String unUploadTimeFlowInfo;

	public String getUnUploadTimeFlowInfo() {
		return unUploadTimeFlowInfo;
	}

	public void setUnUploadTimeFlowInfo(String unUploadTimeFlowInfo) {
		this.unUploadTimeFlowInfo = unUploadTimeFlowInfo;
	}
}
