/*
 * Groups the album entries for one photo year and month as read from JSON, skipping unknown
 * properties; each field is a plain get/set pair, and setAlbums stores the list reference without
 * copying it.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumMonthView implements Serializable {

	private int photoYear;
	private int photoMonth;
	private List<AlbumView> albums;
	

	public void setPhotoYear(int photoYear) {
		this.photoYear = photoYear;
	}

	public void setPhotoMonth(int photoMonth) {
		this.photoMonth = photoMonth;
	}

	public void setAlbums(List<AlbumView> albums) {
		this.albums = albums;
	}

	public int getPhotoYear() {
		return photoYear;
	}

	public int getPhotoMonth() {
		return photoMonth;
	}

	public List<AlbumView> getAlbums() {
		return albums;
	}

}
