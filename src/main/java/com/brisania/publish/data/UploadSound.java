package com.brisania.publish.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * JSON body of POST /mobile/sound/upload: the voice note of a diary, sent as base64. The server
 * answers with the id of the stored sound.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadSound implements Serializable {

	private static final long serialVersionUID = -6051409813740911257L;

	private Long uid;
	/** timeline (baby) of the diary */
	private Long tid;
	/** name of the recorded file */
	private String fileName;
	/** length of the recording in seconds */
	private int fileLength;
	/** the recording, base64 */
	private String fileData;

	/**
	 * uid and tid are boxed and stay null until set. fileLength defaults to 0 seconds.
	 */
	public UploadSound() {
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData) {
		this.fileData = fileData;
	}
}
