/*
 * Holds a time flow's state so it can be written and read back. It stores the ids uid and tid as
 * primitive longs, a title, an int public level and an int selectedLocalPic. It also holds the
 * ImageBean list and the lists photoIds and indexs.
 */
package com.brisania.entity;

import com.brisania.publish.data.ImageBean;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 尚未上传完的时光流；以 JSON 保存在 DBUnUploadTimeFlow 中。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnUploadTimeFlowInfo implements Serializable {

	private static final long serialVersionUID = 3863942223543855405L;

	/**
	 * Primitive ids read as 0 when they are absent from the JSON.
	 */
	private long uid;
	private long tid;
	private String title;
	private int publicLevel;
	private int selectedLocalPic;
	/**
	 * Reading this object back from JSON needs ImageBean to be readable by Jackson too.
	 */
	private List<ImageBean> timeflowList;
	private List<String> photoIds;
	/**
	 * The elements are Integer objects, so entries can be null, unlike the int fields.
	 */
	private List<Integer> indexs;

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

	public int getPublicLevel() {
		return publicLevel;
	}

	public void setPublicLevel(int publicLevel) {
		this.publicLevel = publicLevel;
	}

	public int getSelectedLocalPic() {
		return selectedLocalPic;
	}

	public void setSelectedLocalPic(int selectedLocalPic) {
		this.selectedLocalPic = selectedLocalPic;
	}

	public List<ImageBean> getTimeflowList() {
		return timeflowList;
	}

	public void setTimeflowList(List<ImageBean> timeflowList) {
		this.timeflowList = timeflowList;
	}

	public List<String> getPhotoIds() {
		return photoIds;
	}

	public void setPhotoIds(List<String> photoIds) {
		this.photoIds = photoIds;
	}

	public List<Integer> getIndexs() {
		return indexs;
	}

	public void setIndexs(List<Integer> indexs) {
		this.indexs = indexs;
	}
}
