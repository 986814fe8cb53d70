/*
 * Serializable wrapper around one list of FamilyView entries, which the JSON must carry under the
 * key familyViews.
 */
package com.brisania.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 待处理的关心申请列表。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LovedPleaseView implements Serializable {

	private static final long serialVersionUID = 1172966094528947650L;

	/**
	 * Concrete ArrayList; it stays null, not empty, when the key is absent.
	 */
	private ArrayList<FamilyView> familyViews;

	public ArrayList<FamilyView> getFamilyViews() {
		return familyViews;
	}

	public void setFamilyViews(ArrayList<FamilyView> familyViews) {
		this.familyViews = familyViews;
	}
}
