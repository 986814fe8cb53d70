package com.brisania.publish.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * JSON body of POST /mobile/diary/picture/upload: one photo for the baby's album, sent as
 * base64. The server answers with the new photo id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadDiaryPhoto implements Serializable {

	private static final long serialVersionUID = 8297264188052916470L;

	/** upload time, epoch milliseconds */
	private long createdDate;
	/** user who uploads */
	private long modifiedBy;
	private long uid;
	/** timeline (baby) of the album */
	private long tid;
	/** time the photo was taken, epoch milliseconds */
	private Long photoDate;
	/** file name on the server; the app sends a time stamp */
	private long fileName;
	/** form field name of the file; the app sends a time stamp */
	private long fileField;
	/** the compressed image, base64 */
	private String fileData;

	/**
	 * Primitive fields default to 0 and are always present in the body. Only photoDate is boxed
	 * and stays null unless set.
	 */
	public UploadDiaryPhoto() {
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(long modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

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

	public Long getPhotoDate() {
		return photoDate;
	}

	/**
	 * Null is kept as is here, unlike ImageBean, which turns a missing date into 0.
	 */
	public void setPhotoDate(Long photoDate) {
		this.photoDate = photoDate;
	}

	public long getFileName() {
		return fileName;
	}

	public void setFileName(long fileName) {
		this.fileName = fileName;
	}

	public long getFileField() {
		return fileField;
	}

	public void setFileField(long fileField) {
		this.fileField = fileField;
	}

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData) {
		this.fileData = fileData;
	}
}
