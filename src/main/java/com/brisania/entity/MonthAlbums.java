package com.brisania.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brisania.publish.data.ImageBean;

import java.io.Serializable;
import java.util.List;

/**
 * 分组月相册bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonthAlbums implements Serializable {
	/**
	 * Plain ints; nothing here checks whether the month is 0- or 1-based.
	 */
	private int photoYear;
	private int photoMonth;
	/**
	 * The list is stored and returned as given, with no copy.
	 */
	private List<ImageBean> albums;

	/**
	 * @param photoYear
	 *            the photoYear to set
	 */
	public void setPhotoYear(int photoYear) {
		this.photoYear = photoYear;
	}

	/**
	 * @param photoMonth
	 *            the photoMonth to set
	 */
	public void setPhotoMonth(int photoMonth) {
		this.photoMonth = photoMonth;
	}

	/**
	 * @param albums
	 *            the albums to set
	 */
	public void setAlbums(List<ImageBean> albums) {
		this.albums = albums;
	}

	/**
	 * @return the photoYear
	 */
	public int getPhotoYear() {
		return photoYear;
	}

	/**
	 * @return the photoMonth
	 */
	public int getPhotoMonth() {
		return photoMonth;
	}

	/**
	 * @return the albums
	 */
	public List<ImageBean> getAlbums() {
		return albums;
	}

}
