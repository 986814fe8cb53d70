/*
 * Data holder for a crash report. Null fields are left out when Jackson writes it, and unknown
 * fields are ignored when it is read.
 */
package com.brisania.http.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

/**
 * 崩溃报告，以表单 POST 到 /api/log/save：
 * type="2"（Android），params=品牌-型号，creatDate=崩溃时间（毫秒），createBy=uid，exception=堆栈。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Crash {

	private String type;
	private String params;
	/**
	 * Jackson takes the key creatDate from the getter name, so renaming the getter changes the key
	 * the server receives.
	 */
	private Date creatDate;
	/**
	 * Boxed so that a report with no user set leaves createBy out instead of sending 0.
	 */
	private Long createBy;
	private String exception;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public Date getCreatDate() {
		return creatDate;
	}

	public void setCreatDate(Date creatDate) {
		this.creatDate = creatDate;
	}

	public Long getCreateBy() {
		return createBy;
	}

	public void setCreateBy(Long createBy) {
		this.createBy = createBy;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}
}
