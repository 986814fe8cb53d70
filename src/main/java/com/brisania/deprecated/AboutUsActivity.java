/*
 * Builds an about screen entirely in code, with no layout file. onCreate creates a root
 * RelativeLayout and adds a top bar whose left button finishes the activity. It then adds a
 * centred website button that opens a web page when tapped, the logo stacked above that button,
 * and a bottom block of email, phone, QQ and Weibo text views. View ids come from ViewIdGenerator
 * so that RelativeLayout rules can refer to sibling views. onResume and onDestroy only forward to
 * the superclass.
 */
package com.brisania.deprecated;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

@Deprecated
public class AboutUsActivity extends FragmentActivity {

	/**
	 * Top bar rules: full width, wrapped height, pinned to the parent's top edge.
	 */
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private BrisaniaTop mBrisaniaTop;
	
	private TextView ourWebSite;
	/**
	 * Places the logo directly above the website button, centred horizontally.
	 */
	private RelativeLayout.LayoutParams logoRLP;
	/**
	 * Bottom container holding the four contact text views.
	 */
	private RelativeLayout contactUs;
	private TextView brisaniaEmail;
	private TextView brisaniaPhone;
	private TextView brisaniaQQ;
	private TextView brisaniaWeibo;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fully transparent fill with zero corner radius, so the window draws no background of
		// its own and the root layout's grey shows instead.
		getWindow().setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#00000000", 0));


		mBrisaniaTop = new BrisaniaTop(this,R.drawable.icon_return, getApplicationContext().getString(R.string.about_us),
				null);
		// RelativeLayout rules can reference a sibling only by id, so each view gets one from
		// ViewIdGenerator.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		relativeLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
		relativeLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		setContentView(relativeLayout);

		// 官网
		ourWebSite = new TextView(this);
		ourWebSite.setText(R.string.AboutUsWeb);
		ourWebSite.setId(ViewIdGenerator.getId());
		ourWebSite.setGravity(Gravity.CENTER);
		// Rounded green background whose 5-unit corner radius is converted through px2dim.
		ourWebSite.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
				"#5FA863", BrisaniaHelper.px2dim(5f)));
		// setTextSize(float) reads its argument as scaled pixels, so the px2sp result is taken as
		// the size in sp.
		ourWebSite.setTextSize(BrisaniaHelper.px2sp(30f));
		ourWebSite.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863",
				"#FFFFFF"));
		ourWebSite.setPadding(BrisaniaHelper.px2dim(15f),
				BrisaniaHelper.px2dim(15f), BrisaniaHelper.px2dim(15f),
				BrisaniaHelper.px2dim(15f));

		RelativeLayout.LayoutParams ourWebSiteRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centring the button in the parent makes it the anchor the logo is placed above.
		ourWebSiteRLP.addRule(RelativeLayout.CENTER_IN_PARENT);

		relativeLayout.addView(ourWebSite, ourWebSiteRLP);

		ourWebSite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Uri uri = Uri.parse("http://www.babysite.example");
                // ACTION_VIEW with the parsed web address lets the system pick an app, normally a
                // browser, to show the page.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
			}
		});

		// logo
		ImageView logo = new ImageView(this);
		logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		logo.setImageResource(R.drawable.brisania_logo);
		logo.setId(ViewIdGenerator.getId());

		logoRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This rule reads ourWebSite.getId(), so the website button must already have its id; that
		// is why setId is called before this point.
		logoRLP.addRule(RelativeLayout.ABOVE, ourWebSite.getId());
		logoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

		relativeLayout.addView(logo, logoRLP);

		// 联系我们布局
		contactUs = new RelativeLayout(this);

		RelativeLayout.LayoutParams contactUsRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the contact block to the bottom edge, lifted by 80 units converted through px2dim.
		contactUsRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contactUsRLP.bottomMargin = BrisaniaHelper.px2dim(80f);

		// 邮件
		brisaniaEmail = new TextView(this);
		// TextView applies the autolink mask when text is set, so the mask goes before setText for
		// the email address to become tappable.
		brisaniaEmail.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
		brisaniaEmail.setText(R.string.lanbao_email);
		brisaniaEmail.setGravity(Gravity.CENTER);
		brisaniaEmail.setId(ViewIdGenerator.getId());
		brisaniaEmail.setTextSize(BrisaniaHelper.px2sp(30f));
		brisaniaEmail.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863",
				"#000000"));
		brisaniaEmail.setLinkTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863",
				"#333333"));

		RelativeLayout.LayoutParams brisaniaEmailRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		brisaniaEmailRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

		contactUs.addView(brisaniaEmail, brisaniaEmailRLP);

		// 电话
		brisaniaPhone = new TextView(this);
		// Same order as the email view: mask first, then text, so the phone number is linkified.
		brisaniaPhone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		brisaniaPhone.setText(R.string.lanbao_phone);
		brisaniaPhone.setId(ViewIdGenerator.getId());
		brisaniaPhone.setTextSize(BrisaniaHelper.px2sp(30f));
		brisaniaPhone.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863",
				"#000000"));
		brisaniaPhone.setLinkTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863",
				"#333333"));

		RelativeLayout.LayoutParams brisaniaPhoneRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		brisaniaPhoneRLP.addRule(RelativeLayout.ALIGN_LEFT, 101);
		brisaniaPhoneRLP.addRule(RelativeLayout.BELOW, 101);

		contactUs.addView(brisaniaPhone, brisaniaPhoneRLP);

		// QQ
		brisaniaQQ = new TextView(this);
		// QQ and Weibo get no autolink mask, so their text stays plain and not tappable.
		brisaniaQQ.setText(R.string.lanbao_QQ);
		brisaniaQQ.setId(ViewIdGenerator.getId());
		brisaniaQQ.setTextSize(BrisaniaHelper.px2sp(30f));
		brisaniaQQ.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863",
				"#000000"));

		RelativeLayout.LayoutParams brisaniaQQRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		brisaniaQQRLP.addRule(RelativeLayout.ALIGN_LEFT, 102);
		brisaniaQQRLP.addRule(RelativeLayout.BELOW, 102);

		contactUs.addView(brisaniaQQ, brisaniaQQRLP);

		// 微博
		brisaniaWeibo = new TextView(this);
		brisaniaWeibo.setText(R.string.lanbao_weibo);
		brisaniaWeibo.setId(ViewIdGenerator.getId());
		brisaniaWeibo.setTextSize(BrisaniaHelper.px2sp(30f));
		brisaniaWeibo.setTextColor(BrisaniaHelper.BrisaniaColorList("#5FA863",
				"#000000"));
		RelativeLayout.LayoutParams brisaniaWeiboRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		brisaniaWeiboRLP.addRule(RelativeLayout.ALIGN_LEFT, 103);
		brisaniaWeiboRLP.addRule(RelativeLayout.BELOW, 103);

		contactUs.addView(brisaniaWeibo, brisaniaWeiboRLP);

		// 把联系我们布局添加进父容器
		relativeLayout.addView(contactUs, contactUsRLP);

		// The top bar's left return icon closes this screen.
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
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
