/*
 * Builds the about screen in code, with no layout resource. A RelativeLayout holds a top bar, a
 * centred green button, a logo placed just above that button, and a contact text pinned to the
 * bottom. The button opens a web address in whatever app handles ACTION_VIEW. The contact text
 * turns e-mail addresses and phone numbers into tappable links. The top bar's left button closes
 * the activity.
 */
package com.brisania.setting.other;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widget.BrisaniaTop;
import com.meet.baby.R;

public class AboutUsActivity extends FragmentActivity {
	private BrisaniaTop mBrisaniaTop;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private RelativeLayout.LayoutParams logoRLP;
	private TextView ourWebSite;
	private TextView contactUs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A colour with zero alpha makes the window draw nothing behind the layout, which paints
		// its own grey background.
		getWindow().setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#00000000", 0));
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, 
				getApplicationContext().getString(R.string.about_us)
				, null);
		// Fixed ids let RelativeLayout rules point at views; the other views here get ids 77, 88
		// and 66.
		mBrisaniaTop.setId(99);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the full width and is as
		// tall as its content.
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(-1, -2);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		relativeLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
		relativeLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		// The views added after this call still show, because they go into the same layout that is
		// already the content view.
		setContentView(relativeLayout);
		
		this.ourWebSite = new TextView(this);
		this.ourWebSite.setText(R.string.AboutUsWeb);
		// The logo's ABOVE rule reads this id through getId(), so the id must be set before that
		// rule is built.
		this.ourWebSite.setId(77);
		this.ourWebSite.setGravity(Gravity.CENTER);
		this.ourWebSite.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#5FA863", BrisaniaHelper.px2dim(5)));
		this.ourWebSite.setTextSize(BrisaniaHelper.px2sp(30));
		this.ourWebSite.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863", "#FFFFFF"));
		this.ourWebSite.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));
		RelativeLayout.LayoutParams ourWebSiteRLP = new RelativeLayout.LayoutParams(-2, -2);
		// The button is the anchor of the screen: it sits at the exact centre, and the logo is
		// positioned relative to it.
		ourWebSiteRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(this.ourWebSite, ourWebSiteRLP);
		this.ourWebSite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.company.example");  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);
			}
		});
		
		ImageView logo = new ImageView(this);
		logo.setScaleType(ScaleType.CENTER_CROP);
		logo.setImageResource(R.drawable.brisania_logo);
		logo.setId(88);
		this.logoRLP = new RelativeLayout.LayoutParams(-2, -2);
		// Tying the logo to the button's id keeps the logo directly above the button wherever the
		// button moves.
		this.logoRLP.addRule(RelativeLayout.ABOVE, this.ourWebSite.getId());
		this.logoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeLayout.addView(logo, this.logoRLP);
		
		this.contactUs = new TextView(this);
		// The mask is set before the text so that e-mail addresses and phone numbers are found and
		// linked when the text is applied.
		this.contactUs.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		this.contactUs.setText(R.string.AboutUsWeb);
		this.contactUs.setText(R.string.ContactUs);
		this.contactUs.setId(66);
		this.contactUs.setGravity(Gravity.CENTER);
		this.contactUs.setLinkTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863", "#333333"));
		this.contactUs.setTextSize(BrisaniaHelper.px2sp(30));
		this.contactUs.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863", "#333333"));
		this.contactUs.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));
		RelativeLayout.LayoutParams contactUsRLP = new RelativeLayout.LayoutParams(-2, -2);
		contactUsRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contactUsRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bottom margin lifts the contact text off the bottom edge of the screen.
		contactUsRLP.bottomMargin = BrisaniaHelper.px2dim(50);
		relativeLayout.addView(this.contactUs, contactUsRLP);
		
		// The bar's left icon only ends this activity, returning to the previous screen.
		mBrisaniaTop.onLeftClicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
