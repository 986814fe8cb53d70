/*
 * Lays out one diary entry as a horizontal row of four panels, left to right: start item, photos,
 * diary text and comments, with px2dip(50) of padding on the right. Each panel is built once in
 * the constructor and exposed through a getter so that callers can fill it.
 */
package com.brisania.mbook.view;

import com.brisania.timeline.view.BrisaniaPhotoItem;
import android.content.Context;
import android.widget.LinearLayout;

import com.brisania.App.BrisaniaTVHelper;

public class BrisaniaDiary extends LinearLayout {
	private final BrisaniaStartItem mBrisaniaStartItem;

	/**
	 * The single-type import makes this the BrisaniaPhotoItem in com.brisania.timeline.view, not
	 * the same-named class in this package.
	 */
	private final BrisaniaPhotoItem mBrisaniaPhotoItem;

	private final BrisaniaDiaryItem mBrisaniaDiaryItem;

	private final BrisaniaCommentItem mBrisaniaCommentItem;

	public BrisaniaStartItem getmBrisaniaStartItem() {
		return mBrisaniaStartItem;
	}

	public BrisaniaPhotoItem getmBrisaniaPhotoItem() {
		return mBrisaniaPhotoItem;
	}

	public BrisaniaDiaryItem getmBrisaniaDiaryItem() {
		return mBrisaniaDiaryItem;
	}

	public BrisaniaCommentItem getmBrisaniaCommentItem() {
		return mBrisaniaCommentItem;
	}

	public BrisaniaDiary(Context context) {
		super(context);

		// In this horizontal layout the order of the addView calls below sets the on-screen order
		// of the panels.
		setOrientation(LinearLayout.HORIZONTAL);
		mBrisaniaStartItem = new BrisaniaStartItem(context);
		addView(mBrisaniaStartItem);

		mBrisaniaPhotoItem = new BrisaniaPhotoItem(context);
		addView(mBrisaniaPhotoItem);

		mBrisaniaDiaryItem = new BrisaniaDiaryItem(context);
		addView(mBrisaniaDiaryItem);

		mBrisaniaCommentItem = new BrisaniaCommentItem(context);
		addView(mBrisaniaCommentItem);

		setPadding(0, 0, BrisaniaTVHelper.px2dip(50), 0);
	}
}
