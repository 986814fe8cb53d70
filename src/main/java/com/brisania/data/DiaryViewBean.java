/*
 * Bundles what a diary view needs: the diary itself, its photo view, visitor entries, comments, a
 * photo id kept as a String and an integer type. Fields are package-visible, and setters store
 * references as given.
 */
package com.brisania.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日记评论和访问类
 */
public class DiaryViewBean implements Serializable {

	private static final long serialVersionUID = 7279943009292257617L;
	DiaryView diaryView;
	DiaryVPhotoView diaryVPhotoView;
	List<DiaryVisitView> diaryVisitView;
	/**
	 * Comments are typed as ArrayList while visits are a List, so setDiaryCommentView accepts only
	 * an ArrayList.
	 */
	ArrayList<DiaryCommentView> diaryCommentView;

	String diaryPhotoId;

	/**
	 * Stays 0 until setType is called.
	 */
	int type;

	public DiaryView getDiaryView() {
		return diaryView;
	}

	public void setDiaryView(DiaryView diaryView) {
		this.diaryView = diaryView;
	}

	public DiaryVPhotoView getDiaryVPhotoView() {
		return diaryVPhotoView;
	}

	public void setDiaryVPhotoView(DiaryVPhotoView diaryVPhotoView) {
		this.diaryVPhotoView = diaryVPhotoView;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<DiaryCommentView> getDiaryCommentView() {
		return diaryCommentView;
	}

	public void setDiaryCommentView(
			ArrayList<DiaryCommentView> diaryCommentView) {
		this.diaryCommentView = diaryCommentView;
	}

	public List<DiaryVisitView> getDiaryVisitView() {
		return diaryVisitView;
	}

	public void setDiaryVisitView(List<DiaryVisitView> diaryVisitView) {
		this.diaryVisitView = diaryVisitView;
	}

	

	public String getDiaryPhotoId() {
		return diaryPhotoId;
	}

	public void setDiaryPhotoId(String diaryPhotoId) {
		this.diaryPhotoId = diaryPhotoId;
	}
}
