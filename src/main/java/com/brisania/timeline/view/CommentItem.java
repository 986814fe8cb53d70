/*
 * Builds one comment row: grey content text at the top with grey time text directly below it,
 * their left edges aligned.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;

public class CommentItem extends RelativeLayout {
	
	Context mContext;
	TextView mCommentContent;
	TextView mCommentTime;

	public TextView getmCommentContent() {
		return mCommentContent;
	}
	public TextView getmCommentTime() {
		return mCommentTime;
	}
	private RelativeLayout.LayoutParams mCommentTimeRLP;

	public CommentItem(Context context) {
		super(context);
		mContext = context;
		mCommentContent = new TextView(context);
		mCommentTime = new TextView(context);
		
		// The id must exist before the time text's BELOW and ALIGN_LEFT rules read it.
		mCommentContent.setId(ViewIdGenerator.getId());
		mCommentContent.setTextColor(Color.parseColor("#666666"));
		mCommentContent.setTextSize(BrisaniaHelper.px2sp(40.0f));
		
		mCommentTime.setTextColor(Color.parseColor("#666666"));
		mCommentTime.setTextSize(BrisaniaHelper.px2sp(40.0f));
        mCommentTimeRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCommentTimeRLP.addRule(RelativeLayout.ALIGN_LEFT, mCommentContent.getId());
        mCommentTimeRLP.addRule(RelativeLayout.BELOW, mCommentContent.getId());
        mCommentTimeRLP.bottomMargin = BrisaniaHelper.px2dip(20.0f);
        // Added without layout params, so RelativeLayout gives the content wrap-content defaults
        // at the top-left; the bottom margin on the time text spaces consecutive rows apart.
        addView(mCommentContent);
        addView(mCommentTime, mCommentTimeRLP);
	}

}
