/*
 * Builds a search bar in code: a gray rounded container with padding holds one centered, white,
 * rounded TextView that shows a search hint and a search icon at its right end. initView, called
 * from the constructor, does all of the construction. getSearch exposes the text view, and
 * setOnInputFinishListener stores a callback of the nested OnInputFinishListener type.
 */
package com.brisania.loved.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

/**
 * SearchHeader:搜索框
 */
public class SearchHeaderView extends RelativeLayout {
	
	private TextView mSearchEdit;
	private RelativeLayout.LayoutParams mSearchEditRLP;
	private RelativeLayout.LayoutParams mSearchCancelRLP;

	/**
	 * Returns a TextView, not an EditText, so it displays the hint but is not editable by default.
	 */
	public TextView getSearch() {
		return mSearchEdit;
	}

	public SearchHeaderView(Context context) {
		super(context);
		initView(context);
	}

	// 自定义的接口
	private OnInputFinishListener mInputFinishListener;
	private View.OnClickListener onClickListener;

	/**
	 * 自定义接口的使用方法
	 * 
	 * @param inputFinishListener
	 */
	public void setOnInputFinishListener(
			OnInputFinishListener inputFinishListener) {
		// Replaces any earlier listener; passing null clears it.
		mInputFinishListener = inputFinishListener;
	}

	/**
	 * Called from the constructor, so an override in a subclass runs before that subclass's own
	 * field initializers have executed.
	 */
	protected void initView(Context context) {
		setGravity(RelativeLayout.CENTER_VERTICAL);
		setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#CBCBCB", 2));
		setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10));
		// 设置文本框
		mSearchEdit = new TextView(context);
		mSearchEdit.setGravity(Gravity.CENTER);
		mSearchEdit.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 5));
		mSearchEdit.setHint(R.string.hint_baby_search);
		mSearchEdit.setId(ViewIdGenerator.getId());
		mSearchEdit.setTextSize(BrisaniaHelper.px2sp(22));
		mSearchEdit.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10));
		// The icon goes in the right slot of the (left, top, right, bottom) arguments and is drawn
		// at its intrinsic size.
		mSearchEdit.setCompoundDrawablesWithIntrinsicBounds(null,
				null, context.getResources().getDrawable(R.drawable.icon_search), null);
		mSearchEditRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mSearchEditRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mSearchEdit, mSearchEditRLP);
	}

	// 输入完成的回调接口
	public interface OnInputFinishListener {
		public void onInputFinished(String seachInput);
	}
}
