/*
 * Row of the xUtils table DiaryPic, one row per picture of a diary that is waiting to upload. Each
 * field maps to the column of the same name.
 */
package com.brisania.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 待上传日记的图片，保存在 xUtils 数据库中。
 * local 为 true 时图片尚未上传（localPath 有效），上传后 photoUrl 保存服务器返回的 id。
 */
@Table(name = "DiaryPic")
public class DiaryPic implements Serializable {

	private static final long serialVersionUID = 8619484886949966840L;

	/**
	 * With isId set, this int is the row key that xUtils reads and writes.
	 */
	@Column(name = "id", isId = true)
	private int id;
	/**
	 * Ties the picture to a diary through that diary's int id.
	 */
	@Column(name = "diaryId")
	private int diaryId;
	@Column(name = "local")
	private boolean local;
	@Column(name = "localPath")
	private String localPath;
	@Column(name = "photoDate")
	private long photoDate;
	@Column(name = "photoUrl")
	private String photoUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(int diaryId) {
		this.diaryId = diaryId;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public long getPhotoDate() {
		return photoDate;
	}

	public void setPhotoDate(long photoDate) {
		this.photoDate = photoDate;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
