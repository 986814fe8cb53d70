package com.brisania.temp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One picture of a diary as the server describes it (DiaryView.diaryPictureViews).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiaryPictureView implements Serializable {

	/**
	 * Fixed so serialized pictures stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -2128360712965457781L;

	/** id of the diary picture */
	private Long id;

	/** diary the picture belongs to */
	private Long diaryId;

	/** attachment id of the image file */
	private Long attachmentId;

	/** download URL of the image */
	private String pictureUrl;

	/** image width in pixels */
	private int width;

	/** image height in pixels */
	private int height;

	/**
	 * Jackson needs this no-argument constructor.
	 */
	public DiaryPictureView() {
	}

	/**
	 * The ids are boxed and null when the JSON lacks them.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(Long diaryId) {
		this.diaryId = diaryId;
	}

	public Long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(Long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	/**
	 * width and height are 0 when missing, so check them before dividing, e.g. for an aspect ratio
	 * height / width.
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
