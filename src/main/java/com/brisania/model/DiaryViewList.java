/*
 * Jackson-bound holder for a list of DiaryView under the key "diaryViews"; any other keys in the
 * JSON are skipped.
 */
package com.brisania.model;

import com.brisania.data.DiaryView;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 日记列表。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiaryViewList implements Serializable {

	private static final long serialVersionUID = 4391108303321462147L;

	/**
	 * Left null when the JSON has no diaryViews key.
	 */
	private List<DiaryView> diaryViews;

	public List<DiaryView> getDiaryViews() {
		return diaryViews;
	}

	public void setDiaryViews(List<DiaryView> diaryViews) {
		this.diaryViews = diaryViews;
	}
}
