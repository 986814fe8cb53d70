package com.brisania.pick;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A photo picked from the device gallery and queued for upload to the baby's album. The pick
 * screen fills it from MediaStore, the album screen stores the queue in the local database and
 * the list travels between the two as the Intent extra "GalleryPickInfo".
 */
@Table(name = "PickGalleryPickInfo")
public class GalleryPickInfo implements Serializable {

	/**
	 * Keep fixed; the class is Serializable for the Intent extra and a changed value makes earlier
	 * serialized copies unreadable.
	 */
	private static final long serialVersionUID = -2258804470119307641L;

	/**
	 * Row id; 0 until the row is saved. The name "id" is also the id column that DbUtils looks
	 * for when a class carries no id annotation.
	 */
	@Column(name = "id", isId = true)
	private int id;

	/** uploading user */
	@Column(name = "uid")
	private long uid;

	/** timeline (baby) the photo goes to */
	@Column(name = "tid")
	private long tid;

	/** absolute file path (MediaStore DATA) */
	@Column(name = "photoPath")
	private String photoPath;

	/** MediaStore DATE_TAKEN, milliseconds */
	@Column(name = "photoDateTaken")
	private long photoDateTaken;

	/** MediaStore DATE_ADDED, seconds */
	@Column(name = "photoDateAdded")
	private long photoDateAdded;

	/** MediaStore DATE_MODIFIED, seconds */
	@Column(name = "photoDateModified")
	private long photoDateModified;

	/** file size in bytes */
	@Column(name = "photoSize")
	private long photoSize;

	/** when the photo was queued, milliseconds */
	@Column(name = "createdDate")
	private long createdDate;

	/**
	 * No-argument constructor, used when rows are read back from the database.
	 */
	public GalleryPickInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	/**
	 * Milliseconds, while getPhotoDateAdded and getPhotoDateModified are seconds; multiply those
	 * by 1000 before comparing, e.g. 1,600,000,000 s becomes 1,600,000,000,000 ms.
	 */
	public long getPhotoDateTaken() {
		return photoDateTaken;
	}

	public void setPhotoDateTaken(long photoDateTaken) {
		this.photoDateTaken = photoDateTaken;
	}

	public long getPhotoDateAdded() {
		return photoDateAdded;
	}

	public void setPhotoDateAdded(long photoDateAdded) {
		this.photoDateAdded = photoDateAdded;
	}

	public long getPhotoDateModified() {
		return photoDateModified;
	}

	public void setPhotoDateModified(long photoDateModified) {
		this.photoDateModified = photoDateModified;
	}

	public long getPhotoSize() {
		return photoSize;
	}

	public void setPhotoSize(long photoSize) {
		this.photoSize = photoSize;
	}

	/**
	 * Milliseconds, like getPhotoDateTaken.
	 */
	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}
}
