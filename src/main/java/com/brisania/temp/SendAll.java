/*
 * Bundles everything needed to publish one post: a Send with the text data, three separately held
 * PhotoSend slots, an image count and a list of PhotoSend. Every field is read and written through
 * plain accessors with no checks. Nothing here ties imgNum to how many slots or list entries are
 * filled, so whoever fills the bundle has to keep them consistent.
 */
package com.brisania.temp;

import java.util.ArrayList;

/**
 * 
 * 发贴打包数据类
 * 
 */
public final class SendAll {

	private Send sends;
	private PhotoSend leftPhotoSend;
	private PhotoSend midPhotoSends;
	private PhotoSend rightPhotoSends;
	private int imgNum;

	/**
	 * The setter stores the given ArrayList reference as is and the getter returns that same
	 * object, so changes made through either side show up in the other.
	 */
	private ArrayList<PhotoSend> photoSends;

	public Send getSends() {
		return sends;
	}

	public void setSends(Send sends) {
		this.sends = sends;
	}

	public PhotoSend getLeftPhotoSend() {
		return leftPhotoSend;
	}

	public void setLeftPhotoSend(PhotoSend leftPhotoSend) {
		this.leftPhotoSend = leftPhotoSend;
	}

	public PhotoSend getMidPhotoSends() {
		return midPhotoSends;
	}

	public void setMidPhotoSends(PhotoSend midPhotoSends) {
		this.midPhotoSends = midPhotoSends;
	}

	public PhotoSend getRightPhotoSends() {
		return rightPhotoSends;
	}

	public void setRightPhotoSends(PhotoSend rightPhotoSends) {
		this.rightPhotoSends = rightPhotoSends;
	}

	public int getImgNum() {
		return imgNum;
	}

	public void setImgNum(int imgNum) {
		this.imgNum = imgNum;
	}

	public ArrayList<PhotoSend> getPhotoSends() {
		return photoSends;
	}

	public void setPhotoSends(ArrayList<PhotoSend> photoSends) {
		this.photoSends = photoSends;
	}
	

}
