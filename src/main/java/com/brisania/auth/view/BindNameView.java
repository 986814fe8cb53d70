/*
 * Builds, in code, a one-field form: a nickname edit field pinned to the top, and a centered text
 * button below it that shows the complete string. The constructor creates the field and gives it
 * an id before it calls setLogin, because the button's BELOW rule points at that id. The two
 * getters hand the field and the button to callers.
 */
package com.brisania.auth.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

public final class BindNameView extends RelativeLayout {
	protected EditText mNickName;
	protected TextView mRegister;
	protected Context context;

	public EditText getmNickName() {
		return mNickName;
	}

	public TextView getmRegister() {
		return mRegister;
	}

	public BindNameView(final Context context) {
		super(context);
		this.context = context;
		this.mNickName = new QEditText(getContext(), R.drawable.icon_cancel,
				new float[] { 5, 5, 5, 5, 0, 0, 0, 0 });
		this.mNickName.setId(ViewIdGenerator.getId());
		this.mNickName.setHint(context.getString(R.string.hint_bindName));
		RelativeLayout.LayoutParams QEditTextRLP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		QEditTextRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		QEditTextRLP.topMargin = BrisaniaHelper.px2dip(20);
		this.addView(this.mNickName, QEditTextRLP);
		// setLogin also builds the button from the context field, so it has to run after the
		// assignment above.
		setLogin();
		// Runs after setLogin, so this equal px2dip(20) padding on all sides replaces the
		// bottom-only padding that setLogin sets.
		this.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20),
				BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));
	}

	/**
	 * Needs the context field and the nickname's id to be set already. The button is added last,
	 * so it comes after the field among the children.
	 */
	protected void setLogin() {
		this.mRegister = new TextView(context);
		this.mRegister.setGravity(Gravity.CENTER);
		this.mRegister.setPadding(BrisaniaHelper.px2dip(20),
				BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20),
				BrisaniaHelper.px2dip(20));
		this.mRegister.setId(ViewIdGenerator.getId());
		this.mRegister.setBackgroundDrawable(BrisaniaHelper
				.BrisaniaRoundShapeColorSelector("#296BAB", "#5FA863", 5));
		RelativeLayout.LayoutParams mRegisterRLP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mRegisterRLP.addRule(RelativeLayout.BELOW, this.mNickName.getId());
		mRegisterRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRegisterRLP.setMargins(0, BrisaniaHelper.dip2px(25), 0, 0);
		this.mRegister.setTextColor(
				BrisaniaHelper.BrisaniaColorList("#979797", "#ffffff"));
		this.mRegister.setText(R.string.text_complete);
		this.mRegister.setTextSize(BrisaniaHelper.px2sp(30));
		this.setPadding(0, 0, 0, (BrisaniaHelper.dip2px(25)));
		this.addView(this.mRegister, mRegisterRLP);
	}

}
