/*
 * A vertical form row: a title label pinned to the top and an EditText placed below it, framed by
 * a rounded, stroked background. The constructor adds the label first so its generated id exists
 * before the EditText's BELOW rule refers to it. The EditText's enabled state comes from the
 * constructor flag; the getters expose the label and the field.
 */
package com.brisania.setting.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.BrisaniaRelativeLayout;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;

public class SettingVEditItem extends BrisaniaRelativeLayout {

	Context mContext;

	private final RelativeLayout.LayoutParams mTextViewRLP;
	private final RelativeLayout.LayoutParams mEditTextRLP;
	private RelativeLayout.LayoutParams mAvatarRLP;
	private TextView mTextView;
	private EditText mEditText;
	private RoundedImageView mAvatar;

	private boolean EditTextEnabled;

	/** 意图 */
	private Intent intent;

	public EditText getmEditText() {
		return mEditText;
	}

	public RoundedImageView getmAvatar() {
		return mAvatar;
	}

	public TextView getmTextView() {
		return mTextView;
	}

	public SettingVEditItem(Context context, int mText,
			boolean mEditTextEnabled) {
		super(context);
		this.mContext = context;
		this.EditTextEnabled = mEditTextEnabled;

		// 提示标题
		mTextView = new TextView(mContext);
		mTextView.setTextSize(BrisaniaHelper.px2sp(25));
		mTextView.setTextColor(Color.parseColor("#000000"));
		// -1 leaves the title empty; any other value must be a valid string resource id.
		if (mText != -1) {
			mTextView.setText(mText);
		}
		mTextView.setId(ViewIdGenerator.getId());
		mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTextViewRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The label sits at the top instead of being centred, so the field can stack beneath it.
		mTextViewRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		addView(mTextView, mTextViewRLP);

		// 底下编辑框
		mEditText = new EditText(mContext);
		mEditText.setTextSize(BrisaniaHelper.px2sp(25));
		mEditText.setTextColor(Color.parseColor("#000000"));
		mEditText.setEnabled(EditTextEnabled);
		// Caps the field's height at three lines of text.
		mEditText.setMaxLines(3);
		
		mEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		// 左右上下的padding
		mEditText.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
				BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));

		// The background comes from BrisaniaHelper.BrisaniaRoundShapeColorStroke, built from two
		// colour strings and two px2dim sizes.
		mEditText.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorStroke("#FFFFFF",
				BrisaniaHelper.px2dim(5), "#EEEEEE", BrisaniaHelper.px2dim(2)));

		// MATCH_PARENT in both directions makes the field fill the width and the space left below
		// the label.
		mEditTextRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// 设置position
		mEditTextRLP.topMargin = BrisaniaHelper.px2dim(10);
		// This rule depends on the label's id from ViewIdGenerator; without that id the field
		// would not be placed below the title.
		mEditTextRLP.addRule(RelativeLayout.BELOW, mTextView.getId());

		addView(mEditText, mEditTextRLP);

		this.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
				BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));
	}

}
