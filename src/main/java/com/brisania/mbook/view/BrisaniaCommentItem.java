/*
 * Wraps a single ListView for comments in a LinearLayout that is px2dim(700) wide and as tall as
 * its parent. Callers reach the list through getmCommentList to give it an adapter and rows.
 */
package com.brisania.mbook.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaTVHelper;
import com.meet.baby.R;

public class BrisaniaCommentItem extends LinearLayout {
	private Context mContext;
	private ListView mCommentList;

	public ListView getmCommentList() {
		return mCommentList;
	}

	public BrisaniaCommentItem(Context context) {
		super(context);
		
		mContext = context;

		mCommentList = new ListView(context);
		mCommentList.setDivider(mContext.getResources().getDrawable(R.drawable.line));
		// A transparent cache color hint stops the list from painting a solid background behind
		// its rows while scrolling.
		mCommentList.setCacheColorHint(Color.parseColor("#00000000"));
		mCommentList.setSelector(R.drawable.alpha_bg);
		mCommentList.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		
		RelativeLayout.LayoutParams mCommentListRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mCommentListRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mCommentList, mCommentListRLP);

		setLayoutParams(new RelativeLayout.LayoutParams(BrisaniaTVHelper.px2dim(700), LayoutParams.MATCH_PARENT));
	}

}
