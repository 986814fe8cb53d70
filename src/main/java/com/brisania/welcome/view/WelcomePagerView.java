/*
 * Builds a full-size welcome page from a background TextView filling the layout and two green
 * buttons, login and register, along the bottom edge. The buttons sit on either side of an empty
 * centre view that acts as an anchor. The getters expose the background and both buttons, so
 * callers set the page content and click handlers.
 */
package com.brisania.welcome.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

public class WelcomePagerView extends RelativeLayout {
	private TextView pagerBg;
	/**
	 * Never given text; it only anchors the buttons, with login laid out LEFT_OF it and register
	 * RIGHT_OF it.
	 */
	private TextView midBase;
	private TextView loginBtn;
	private TextView registerBtn;
	private Context mContext;

	public TextView getPagerBg() {
		return pagerBg;
	}
	public TextView getLoginBtn() {
		return loginBtn;
	}

	public TextView getRegisterBtn() {
		return registerBtn;
	}

	public WelcomePagerView(Context context) {
		super(context);
		mContext = context;
		pagerBg = new TextView(context);
		midBase = new TextView(context);
		loginBtn = new WelcomeTextView(context);
		registerBtn = new WelcomeTextView(context);
		
		loginBtn.setText(R.string.login);
		registerBtn.setText(R.string.register);
		
		// The anchor's id must be set before the LEFT_OF and RIGHT_OF rules below read it.
		midBase.setId(ViewIdGenerator.getId());
		loginBtn.setId(ViewIdGenerator.getId());
		registerBtn.setId(ViewIdGenerator.getId());
		// Added first so that the later children draw above it.
		ViewGroup.LayoutParams pagerBgLP = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(pagerBg,pagerBgLP);
		
		LayoutParams midBaseRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		midBaseRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		midBaseRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The 30-unit bottom margin matches that of both buttons, so all three line up in the same
		// row.
		midBaseRLP.bottomMargin = BrisaniaHelper.px2dim(30);
		addView(midBase,midBaseRLP);
		
		LayoutParams loginBtnRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		loginBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		loginBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		loginBtnRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loginBtnRLP.addRule(RelativeLayout.LEFT_OF, midBase.getId());
		loginBtnRLP.leftMargin = BrisaniaHelper.px2dim(50);
		loginBtnRLP.rightMargin = BrisaniaHelper.px2dim(50);
		loginBtnRLP.bottomMargin = BrisaniaHelper.px2dim(30);
		addView(loginBtn,loginBtnRLP);
		
		LayoutParams registerBtnRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		registerBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		registerBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		registerBtnRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		registerBtnRLP.addRule(RelativeLayout.RIGHT_OF, midBase.getId());
		registerBtnRLP.leftMargin = BrisaniaHelper.px2dim(50);
		registerBtnRLP.rightMargin = BrisaniaHelper.px2dim(50);
		registerBtnRLP.bottomMargin = BrisaniaHelper.px2dim(30);

		addView(registerBtn, registerBtnRLP);
	}
	/**
	 * Button style: the background uses the same #AACF52 green as the first colour of the text
	 * state list, with 15-unit padding, size 25 and centred text.
	 */
	private class WelcomeTextView extends TextView{
		public WelcomeTextView(Context context){
			super(context);
			setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
					BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));
			setTextColor(BrisaniaHelper.BrisaniaColorList("#AACF52", "#FFFFFF"));
			setTextSize(BrisaniaHelper.px2sp(25));
			setGravity(Gravity.CENTER);
			setBackgroundColor(Color.parseColor("#AACF52"));
		}
	}
}
