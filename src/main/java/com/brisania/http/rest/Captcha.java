/*
 * Serves as both the request and the reply of the captcha call. The request carries only account,
 * because null fields are not written. Unknown fields in the reply are ignored.
 */
package com.brisania.http.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 验证码：请求时只带 account（手机号或邮箱），
 * 响应 {status, msg}：status 为 true 时 msg 是验证码的 MD5（小写十六进制），为 false 时是错误信息。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Captcha {

	private String account;
	private Boolean status;
	private String msg;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/** 响应中没有 status 时为 false。请求中不发送 status */
	@JsonIgnore
	public boolean getStatus() {
		// A missing status and an explicit false both read as false, so only an explicit true
		// counts as success.
		return status != null && status.booleanValue();
	}

	@JsonProperty("status")
	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
