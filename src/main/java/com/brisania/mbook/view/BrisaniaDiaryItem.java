/*
 * Provides a centered TextView for diary text, px2sp(48) in size and dark grey, filling a
 * RelativeLayout that is px2dim(600) wide and as tall as its parent. getmDiary hands the TextView
 * to callers so they can set the text.
 */
package com.brisania.mbook.view;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaTVHelper;

public class BrisaniaDiaryItem extends RelativeLayout {
	private Context mContext;
	private TextView mDiary;

	public TextView getmDiary() {
		return mDiary;
	}

	public BrisaniaDiaryItem(Context context) {
		super(context);

		mContext = context;

		mDiary = new TextView(context);

		LayoutParams mLeftTopRLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLeftTopRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mLeftTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		LayoutParams mRightBottomRLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mRightBottomRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRightBottomRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		LayoutParams mDiaryRLP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The text view fills the whole item, so it is the text gravity, not this rule, that
		// centres the words.
		mDiaryRLP.addRule(RelativeLayout.CENTER_IN_PARENT);

		mDiary.setTextSize(BrisaniaTVHelper.px2sp(48));
		mDiary.setTextColor(Color.parseColor("#333333"));
		mDiary.setGravity(Gravity.CENTER);
		// Lets text longer than the fixed box scroll inside the view instead of being cut off.
		mDiary.setMovementMethod(ScrollingMovementMethod.getInstance());

		addView(mDiary, mDiaryRLP);

		setLayoutParams(new LayoutParams(BrisaniaTVHelper.px2dim(600),
				LayoutParams.MATCH_PARENT));
	}

}
