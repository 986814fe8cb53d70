/*
 * Advertisement message that Jackson fills from JSON. It holds a type, a URL, a description,
 * button text, a list of picture strings, and begin and end dates kept as raw strings. Unknown
 * fields are ignored, and the class implements Serializable.
 */
package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 推送的广告消息。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdvertiseResp implements Serializable {

	private static final long serialVersionUID = 6433044737925046853L;

	private String type;
	private String url;
	private String description;
	private String btn;
	/**
	 * Left null when the JSON has no pics field.
	 */
	private List<String> pics;
	/**
	 * Both dates are held as text exactly as received, with no parsing here.
	 */
	private String beginDate;
	private String endDate;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBtn() {
		return btn;
	}

	public void setBtn(String btn) {
		this.btn = btn;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
