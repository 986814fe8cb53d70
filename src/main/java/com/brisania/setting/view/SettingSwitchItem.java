/*
 * A settings row with a label on the left and a right-aligned TextView serving as the switch,
 * whose enabled state comes from the constructor flag. The constructor adds the label, then the
 * switch, then sets a GradientDrawable background and the row padding. setIconLeft adds a start
 * icon and the icon_particular end drawable to the label; the getters expose the label and the
 * switch to callers.
 */
package com.brisania.setting.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.BrisaniaRelativeLayout;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class SettingSwitchItem extends BrisaniaRelativeLayout {

	Context mContext;

	private final RelativeLayout.LayoutParams mTextViewRLP;
	private final RelativeLayout.LayoutParams mSwitchRLP;
	private RelativeLayout.LayoutParams mAvatarRLP;
	private TextView mTextView;
	private TextView mSwitch;
	private RoundedImageView mAvatar;
	private final GradientDrawable bgShape;

	private boolean EditTextEnabled;

	private Intent intent;

	public TextView getmSwitch() {
		return mSwitch;
	}

	public RoundedImageView getmAvatar() {
		return mAvatar;
	}

	public TextView getmTextView() {
		return mTextView;
	}

	public SettingSwitchItem(Context context, int mText,
			boolean mEditTextEnabled) {
		super(context);
		this.mContext = context;
		this.EditTextEnabled = mEditTextEnabled;

		// 左侧文本
		mTextView = new TextView(mContext);
		mTextView.setTextSize(BrisaniaHelper.px2sp(25));
		mTextView.setTextColor(Color.parseColor("#000000"));
		// -1 leaves the label empty; any other value must be a valid string resource id.
		if (mText != -1) {
			mTextView.setText(mText);
		}
		mTextView.setId(ViewIdGenerator.getId());
		mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The full-width label lies under the switch, which is added later and so is drawn on top
		// of the label's right part.
		mTextViewRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTextViewRLP.addRule(RelativeLayout.CENTER_VERTICAL);

		addView(mTextView, mTextViewRLP);

		// 右侧开关
		mSwitch = new TextView(mContext);
		// setPadding replaces all four values, so only the later call counts. The effective
		// padding is px2dip(200) on the left, px2dip(5) at the top and bottom, and zero on the
		// right.
		mSwitch.setPadding(BrisaniaHelper.px2dip(50), 0, 0, 0);
		mSwitch.setTextSize(BrisaniaHelper.px2sp(25));
		mSwitch.setTextColor(Color.parseColor("#000000"));
		// The flag is applied once here; the stored field is not read again.
		mSwitch.setEnabled(EditTextEnabled);
		mSwitch.setPadding(BrisaniaHelper.px2dip(200), BrisaniaHelper.px2dip(5),
				0, BrisaniaHelper.px2dip(5));
		// Each child gets a generated id so relative rules can refer to it.
		mSwitch.setId(ViewIdGenerator.getId());
		mSwitch.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mSwitchRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mSwitchRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mSwitchRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mSwitch, mSwitchRLP);

		// 背景框
		bgShape = new GradientDrawable();
		bgShape.setColor(Color.parseColor("#FFFFFF"));
		bgShape.setSize(BrisaniaHelper.screenWidth, BrisaniaHelper.px2dip(5));
		setBackgroundDrawable(bgShape);
		// Row padding is applied after the background is set and insets both children by
		// px2dim(10) on every side.
		this.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
	}

	/**
	 * 设置文本框左侧图标
	 * 
	 * @param iconResId
	 */
	public void setIconLeft(int iconResId) {
		mTextView.setCompoundDrawablesWithIntrinsicBounds(mContext
				.getResources().getDrawable(iconResId), null, mContext
				.getResources().getDrawable(R.drawable.icon_particular), null);
	}

}
