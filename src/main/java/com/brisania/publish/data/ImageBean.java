package com.brisania.publish.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One picture in the pickers, the time flow editor and the album. A local picture has a path
 * and pictureId -1; a picture already on the server has pictureUrl (and pictureId, or id and
 * photoId when it comes from a month album). Local pictures queued for the album upload are
 * stored in this table until UploadService has sent them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "ImageBean")
public class ImageBean implements Serializable {

	/**
	 * Fixed so serialized beans passed between screens stay readable after field changes.
	 */
	private static final long serialVersionUID = -3397720566016711564L;

	/**
	 * Album id when the bean comes from the server; for a queued upload the auto-generated row
	 * id (null until the row is read back).
	 */
	@Column(name = "id", isId = true)
	private Long id;

	/** local file path, or a "drawable://" URI for placeholders */
	@Column(name = "path")
	public String path;

	/** whether the picture is ticked in the picker; not stored */
	public boolean isChecked;

	/** time the picture was taken, epoch milliseconds; 0 = unknown */
	@Column(name = "photoDate")
	private Long photoDate = 0L;

	/** caption */
	@Column(name = "memo")
	private String memo;

	/** server album id of a picked web picture; -1 for a local picture */
	private long pictureId = -1;

	/** download URL of a web picture */
	private String pictureUrl;

	/** attachment id of the photo file (month albums) */
	private Long photoId;

	/** year and month of the month album the picture belongs to */
	private int photoYear;
	private int photoMonth;

	/**
	 * The no-argument constructor lets the table reader and Jackson create instances.
	 */
	public ImageBean() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * isChecked has no getter; it is read as the public field.
	 */
	public void setChecked(boolean checked) {
		this.isChecked = checked;
	}

	public Long getPhotoDate() {
		return photoDate;
	}

	/**
	 * Null maps to 0, the unknown value, matching the field's initial value.
	 */
	public void setPhotoDate(Long photoDate) {
		this.photoDate = photoDate == null ? 0L : photoDate;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * -1 marks a local picture that has only a path; any other value means a server picture.
	 */
	public long getPictureId() {
		return pictureId;
	}

	/**
	 * A boxed parameter accepts JSON null, which maps to -1, the local-picture marker.
	 */
	public void setPictureId(Long pictureId) {
		this.pictureId = pictureId == null ? -1 : pictureId;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public int getPhotoYear() {
		return photoYear;
	}

	public void setPhotoYear(int photoYear) {
		this.photoYear = photoYear;
	}

	public int getPhotoMonth() {
		return photoMonth;
	}

	public void setPhotoMonth(int photoMonth) {
		this.photoMonth = photoMonth;
	}
}
