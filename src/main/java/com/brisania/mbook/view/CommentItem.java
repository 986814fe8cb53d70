/*
 * Displays one comment as two grey text views, px2sp(40) in size, with the time placed under the
 * content text and aligned to its left edge. Callers set the text through the two getters.
 */
package com.brisania.mbook.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaTVHelper;
import com.brisania.xutils.ViewIdGenerator;

public class CommentItem extends RelativeLayout {

	Context mContext;

	TextView mCommentContent;

	TextView mCommentTime;

	private LayoutParams mCommentTimeRLP;
	public TextView getmCommentContent() {
		return mCommentContent;
	}

	public TextView getmCommentTime() {
		return mCommentTime;
	}

	public CommentItem(Context context) {
		super(context);

		mContext = context;

		mCommentContent = new TextView(context);

		mCommentTime = new TextView(context);

		// The time view's ALIGN_LEFT and BELOW rules point to this generated id; without it those
		// rules would have no anchor.
		mCommentContent.setId(ViewIdGenerator.getId());
		mCommentContent.setTextColor(Color.parseColor("#666666"));
		mCommentContent.setTextSize(BrisaniaTVHelper.px2sp(40));

		mCommentTime.setTextColor(Color.parseColor("#666666"));
		mCommentTime.setTextSize(BrisaniaTVHelper.px2sp(40));

		mCommentTimeRLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCommentTimeRLP.addRule(RelativeLayout.ALIGN_LEFT, mCommentContent.getId());
		mCommentTimeRLP.addRule(RelativeLayout.BELOW, mCommentContent.getId());
		// Leaves px2dip(20) of space under the time text.
		mCommentTimeRLP.bottomMargin = BrisaniaTVHelper.px2dip(20);
		// Added with default params, the content sits at the top-left of the item.
		addView(mCommentContent);
		addView(mCommentTime, mCommentTimeRLP);
	}
}
