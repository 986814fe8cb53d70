/*
 * Builds the bar under a diary from three icon-and-text views inside one inner RelativeLayout,
 * which is centered in this view. mGive stays at the left. mCommentNum is pinned to the right edge
 * and mPraise is placed to its left, so the right-hand pair grows leftwards as its text widens.
 * Callers set text and listeners through the getters.
 */
package com.brisania.diarydetail.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.BrisaniaRelativeLayout;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

public class BrisaniaDiaryPraiseItem extends BrisaniaRelativeLayout {
	
	private Context mContext;
	private RelativeLayout mDiaryPraiseLayout;
	private RelativeLayout.LayoutParams mGiveRLP;
	private RelativeLayout.LayoutParams mPraiseRLP;
	private RelativeLayout.LayoutParams mCommentNumRLP;
	private RelativeLayout.LayoutParams mDiaryPraiseLayoutRLP;
	
	
	
	private TextView mGive;
	private TextView mPraise;
	private TextView mCommentNum;
	public TextView getmGive() {
		return mGive;
	}

	public TextView getmPraise() {
		return mPraise;
	}

	public TextView getmCommentNum() {
		return mCommentNum;
	}

	public BrisaniaDiaryPraiseItem(Context context) {
		super(context);
		mContext=context;
		
		mGive=new TextView(context);
		mPraise=new TextView(context);
		mCommentNum=new TextView(context);
		
		// Ids are assigned before any params are built because addRule(LEFT_OF,
		// mCommentNum.getId()) copies the id at call time. A later setId would leave that rule
		// holding View.NO_ID.
		mGive.setId(ViewIdGenerator.getId());
		mPraise.setId(ViewIdGenerator.getId());
		mCommentNum.setId(ViewIdGenerator.getId());
		
		//标记点赞评论容器
		{
			mDiaryPraiseLayout = new RelativeLayout(context);
			mDiaryPraiseLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mDiaryPraiseLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(mDiaryPraiseLayout,mDiaryPraiseLayoutRLP);
		}
		
		//打赏
		{
			mGiveRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// mGive has no horizontal rule, so it sits at the left, indented by px2dim(90).
			mGiveRLP.leftMargin=BrisaniaHelper.px2dim(90);
			
			mGive.setGravity(Gravity.CENTER);
			// The icon is drawn at its intrinsic size to the left of the text, separated from it
			// by the compound padding.
			mGive.setCompoundDrawablesWithIntrinsicBounds(
					mContext.getResources().getDrawable(R.drawable.btn_shang), null, null, null);
			mGive.setCompoundDrawablePadding(BrisaniaHelper.px2dim(5));
			mGive.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(5));
			mGive.setCompoundDrawablePadding(BrisaniaHelper.px2dim(5));
			mDiaryPraiseLayout.addView(mGive, mGiveRLP);
		}
		
		//评论数
		{
			mCommentNumRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mCommentNumRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			mCommentNumRLP.rightMargin = BrisaniaHelper.px2dim(5);
			
			// The px2sp result goes to setTextSize, which reads it as scaled pixels.
			mCommentNum.setTextSize(BrisaniaHelper.px2sp(20));
			mCommentNum.setGravity(Gravity.CENTER);
			mCommentNum.setTextColor(Color.parseColor("#333333"));
			mCommentNum.setCompoundDrawablesWithIntrinsicBounds(
					mContext.getResources().getDrawable(R.drawable.btn_comment), null, null, null);
			mCommentNum.setCompoundDrawablePadding(BrisaniaHelper.px2dim(5));
			mCommentNum.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(5));
			mDiaryPraiseLayout.addView(mCommentNum, mCommentNumRLP);
		}
		
		{
			//点赞
			mPraiseRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			// mPraise sits directly left of mCommentNum, so its position moves whenever the
			// comment count's width changes.
			mPraiseRLP.addRule(RelativeLayout.LEFT_OF, mCommentNum.getId());
			mPraise.setTextSize(BrisaniaHelper.px2sp(20));
			mPraise.setGravity(Gravity.CENTER);
			mPraise.setTextColor(Color.parseColor("#333333"));
			mPraise.setCompoundDrawablesWithIntrinsicBounds(
					mContext.getResources().getDrawable(R.drawable.btn_praise), null, null, null);
			mPraise.setCompoundDrawablePadding(BrisaniaHelper.px2dim(5));
			mPraise.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(5));
			mPraise.setCompoundDrawablePadding(BrisaniaHelper.px2dim(5));
			mDiaryPraiseLayout.addView(mPraise, mPraiseRLP);
		}
	}
	
	
}
