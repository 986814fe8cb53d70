/*
 * Stacks the parts of one diary entry vertically: a header item, the diary text, photos, a hidden
 * location line, a bottom bar and a divider, each created once in the constructor. Callers fill
 * the parts through the getters. Left indents are computed once and applied as padding, so the
 * body sits to the right of the header.
 */
package com.brisania.popular.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.timeline.otherbaby.view.BrisaniaOtherDiaryItem;
import com.brisania.timeline.view.BrisaniaCommentItem;
import com.brisania.timeline.view.BrisaniaLocalItem;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.timeline.view.BrisaniaStartItem;
import com.meet.baby.R;

public class BrisaniaOtherDiary extends LinearLayout {
	private BrisaniaStartItem mBrisaniaStartItem;
	private BrisaniaOtherDiaryItem mBrisaniaDiaryItem;
	private BrisaniaPhotoItem mBrisaniaPhotoItem;
	private BrisaniaCommentItem mBrisaniaCommentItem;
	private TextView mBrisaniaLocalItem;
	private BrisaniaOtherListBottom mBrisaniaListBottom;

	public TextView getmBrisaniaLocalItem() {
		return mBrisaniaLocalItem;
	}

	public BrisaniaOtherListBottom getmBrisaniaListBottom() {
		return mBrisaniaListBottom;
	}

	public BrisaniaStartItem getmBrisaniaStartItem() {
		return mBrisaniaStartItem;
	}

	public BrisaniaPhotoItem getmBrisaniaPhotoItem() {
		return mBrisaniaPhotoItem;
	}

	public BrisaniaOtherDiaryItem getmBrisaniaDiaryItem() {
		return mBrisaniaDiaryItem;
	}

	public BrisaniaCommentItem getmBrisaniaCommentItem() {
		return mBrisaniaCommentItem;
	}

	public BrisaniaOtherDiary(Context context) {
		super(context);
		// Body indent is a px2dim(55) plus px2dip(20) sum; the photo indent uses 65 and 25
		// instead, placing photos deeper than the text.
		int paddingLeft = BrisaniaHelper.px2dim(55) +																					
				BrisaniaHelper.px2dip(20);
		int photoPaddingLeft = BrisaniaHelper.px2dim(65) + BrisaniaHelper.px2dip(25);
		setOrientation(VERTICAL);
		mBrisaniaStartItem = new BrisaniaStartItem(context);
		addView(mBrisaniaStartItem);

		mBrisaniaDiaryItem = new BrisaniaOtherDiaryItem(context);
		mBrisaniaDiaryItem.setPadding(paddingLeft, 0, 0, 0);
		addView(mBrisaniaDiaryItem);

		mBrisaniaPhotoItem = new BrisaniaPhotoItem(context);
		mBrisaniaPhotoItem.setPadding(photoPaddingLeft, 0, 0, 0);
		addView(mBrisaniaPhotoItem);

		mBrisaniaCommentItem = new BrisaniaCommentItem(context);
		mBrisaniaCommentItem.setPadding(paddingLeft, 0, 0, 0);

		// The field is typed TextView, so this item is used through TextView methods. It starts
		// GONE and takes no space until a caller makes it visible.
		mBrisaniaLocalItem = new BrisaniaLocalItem(context);
		mBrisaniaLocalItem.setPadding(paddingLeft, 0, 0, 0);
		mBrisaniaLocalItem.setVisibility(View.GONE);
		addView(mBrisaniaLocalItem);

		mBrisaniaListBottom = new BrisaniaOtherListBottom(context);
		// Unlike the rows above, the bottom bar also gets top padding that separates it from the
		// content.
		mBrisaniaListBottom.setPadding(paddingLeft, BrisaniaHelper.px2dip(20), 0, 0);
		addView(mBrisaniaListBottom);

		// Inflating with a null parent ignores the layout_ attributes on the divider's root, so
		// addView applies the LinearLayout defaults instead.
		View divider = LayoutInflater.from(context).inflate(R.layout.custom_divider, null);
		addView(divider);
		// Top and bottom padding space this entry from its neighbours in a list.
		setPadding(0, BrisaniaHelper.px2dip(10), 0, BrisaniaHelper.px2dip(10));
	}
}
