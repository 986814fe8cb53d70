package com.brisania.timeline.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * JSON body of the call that creates a time flow (时光流) from up to twelve pictures that are
 * already on the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadTimeflowView implements Serializable {

	/**
	 * Fixed so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -6618893412590176120L;

	/** creating user */
	private long uid;

	/** timeline (baby) of the time flow */
	private long tid;

	/** title of the time flow */
	private String title;

	/** album ids of the pictures, comma separated, in display order */
	private String pictures;

	/** visibility: -1 private, 0 family, 1 public; the underscored name is the JSON key */
	private int public_timeflow;

	/** client kind, 2 = Android */
	private int deviceId;

	/** creation time, epoch milliseconds */
	private Long createdDate;

	/** latitude of the device, if known */
	private Double lat;

	/** longitude of the device, if known */
	private Double lng;

	/**
	 * Jackson needs this no-argument constructor.
	 */
	public UploadTimeflowView() {
	}

	/**
	 * uid and tid are primitives and go out as 0 when not set.
	 */
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPictures() {
		return pictures;
	}

	/**
	 * Example: album ids 31, 7 and 12 give "31,7,12", shown in that order.
	 */
	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	/**
	 * Jackson takes the JSON key from the getter name, so renaming this pair renames the key
	 * "public_timeflow".
	 */
	public int getPublic_timeflow() {
		return public_timeflow;
	}

	public void setPublic_timeflow(int public_timeflow) {
		this.public_timeflow = public_timeflow;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public Long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * lat and lng are boxed so an unknown position is null rather than 0.0, which is a real place
	 * on the map.
	 */
	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}
}
