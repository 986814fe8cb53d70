/*
 * A display-only settings row: a label on the left and a right-aligned TextView, mDateText, that
 * callers fill through getmDateText. The constructor stores its boolean flag in a field.
 */
package com.brisania.setting.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.BrisaniaRelativeLayout;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;

public class SettingTextItem extends BrisaniaRelativeLayout {

	Context mContext;

	private final RelativeLayout.LayoutParams mTextViewRLP;
	private final RelativeLayout.LayoutParams mEditTextRLP;
	private RelativeLayout.LayoutParams mAvatarRLP;
	private TextView mTextView;
	private TextView mDateText;
	private RoundedImageView mAvatar;

	private boolean EditTextEnabled;

	public TextView getmDateText() {
		return mDateText;
	}

	public RoundedImageView getmAvatar() {
		return mAvatar;
	}

	public TextView getmTextView() {
		return mTextView;
	}

	/**
	 * mText is a string resource id, or -1 for no label text.
	 */
	public SettingTextItem(Context context, int mText, boolean mEditTextEnabled) {
		super(context);
		this.mContext = context;
		this.EditTextEnabled = mEditTextEnabled;

		// 左侧文本
		mTextView = new TextView(mContext);
		mTextView.setTextSize(BrisaniaHelper.px2sp(25));
		mTextView.setTextColor(Color.parseColor("#000000"));
		// Only values other than -1 reach setText(int), where an invalid resource id would throw.
		if (mText != -1) {
			mTextView.setText(mText);
		}
		mTextView.setId(ViewIdGenerator.getId());
		mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The label spans the full width, so mDateText, added later, overlaps its right part.
		mTextViewRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTextViewRLP.addRule(RelativeLayout.CENTER_VERTICAL);

		addView(mTextView, mTextViewRLP);

		// 右侧文本
		mDateText = new TextView(mContext);
		mDateText.setTextSize(BrisaniaHelper.px2sp(25));
		mDateText.setTextColor(Color.parseColor("#000000"));
		// mDateText keeps at least a quarter of screenWidth even when empty; a 720-wide screen
		// gives 180.
		mDateText.setMinimumWidth(BrisaniaHelper.screenWidth / 4);
		mDateText.setId(ViewIdGenerator.getId());
		mDateText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mDateText.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// Despite the field name, these params position mDateText: at the right edge and centred
		// vertically.
		mEditTextRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mEditTextRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mEditTextRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(mDateText, mEditTextRLP);

		// Padding is set last and applies to the row as a whole, not to either child.
		this.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));

	}

}
