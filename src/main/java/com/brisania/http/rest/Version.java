/*
 * Holder for the version object of an update check. Fields missing from the JSON keep their
 * defaults, null for the strings and false for enforce, and unknown fields are ignored.
 */
package com.brisania.http.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 版本检查结果中的 version 对象：{version, description, downloadUrl, enforce}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Version {

	/** 新版本号 */
	private String version;
	/** 更新说明 */
	private String description;
	/** 安装包下载地址，为空表示没有新版本 */
	private String downloadUrl;
	/** 是否强制更新：为 true 时不更新就退出应用 */
	private boolean enforce;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * An answer without enforce reads as false, so the update is treated as optional.
	 */
	public boolean isEnforce() {
		return enforce;
	}

	public void setEnforce(boolean enforce) {
		this.enforce = enforce;
	}
}
