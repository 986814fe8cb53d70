/*
 * Builds rows for a settings screen in two forms. The two-argument constructor makes a plain row
 * with a full-width label. The three-argument constructor nests a wallet-icon label, an amount
 * label and a recharge button inside an inner RelativeLayout. After construction, callers add
 * extras: setIconLeft or AddIconSwitch set compound drawables, addAvatar or setUserAvatar add a
 * RoundedImageView, setClass opens an activity on click, and setItemHeight fixes the height.
 * mAvatar is shared state: setBabyAvatar loads into whichever avatar view was created last, so
 * addAvatar or setUserAvatar must have run first.
 */
package com.brisania.setting.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.widgets.BrisaniaRelativeLayout;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingItem extends BrisaniaRelativeLayout{

	private RoundedImageView mAvatar;
	
	private final RelativeLayout.LayoutParams mTextViewRLP;
	private final RelativeLayout.LayoutParams mSwitchRLP;
	private RelativeLayout.LayoutParams mAvatarRLP;
	private RelativeLayout.LayoutParams mTextViewLP;
	private RelativeLayout.LayoutParams numTextViewLP;
	private final RelativeLayout.LayoutParams lineRLP;
	private RelativeLayout.LayoutParams rechargeBtnLP;
	
	private TextView mTextView;
	private TextView mNumTextView;
	private RelativeLayout relativeLayout;
	private Button rechargeBtn;

	/** 意图 */
	private Intent intent;
	Context mContext;
	
	/**
	 * A single ImageLoader instance shared by both avatar loaders; displayImage loads images
	 * asynchronously into the target view.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private BitmapFactory.Options BitmapFactoryOptions;
	

	public RoundedImageView getmAvatar() {
		return mAvatar;
	}

	public TextView getmNumTextView() {
		return mNumTextView;
	}

	public TextView getmTextView() {
		return mTextView;
	}

	/**
	 * 普通设置项
	 * 
	 * @param context
	 * @param mText
	 */
	public SettingItem(Context context, int mText) {
		super(context);
		this.mContext = context;
		

		mTextView = new TextView(mContext);
		mTextView.setTextSize(BrisaniaHelper.px2sp(20));
		mTextView.setTextColor(BrisaniaHelper.BrisaniaColorList("#333333", "#000000"));
		mTextView.setText(mText);
		mTextView.setId(ViewIdGenerator.getId());
		mTextView.setGravity(Gravity.CENTER_VERTICAL);
		mTextViewRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		//将图片和字的间距增大
		mTextView.setCompoundDrawablePadding(BrisaniaHelper.px2dim(15));
		// The label gets no vertical rule; its CENTER_VERTICAL gravity and the row's padding place
		// the text.
		addView(mTextView,mTextViewRLP);
		
		// 右侧开关
		mSwitchRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		mSwitchRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mSwitchRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		
		
		// 底部蓝线
		lineRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lineRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeColorList("#AAE1F5", "#FFFFFF"));
		this.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
				BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));

	}

	
	

	/**
	 * 设置充值余额的item
	 */
	public SettingItem(Context context, int mText, int numText) {
		super(context);
		this.mContext = context;

		relativeLayout = new RelativeLayout(mContext);
		// The addView call at the end of this constructor keeps this width and height, so the
		// inner layout spans the outer row.
		relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		mTextView = new TextView(mContext);
		mTextView.setTextSize(BrisaniaHelper.px2sp(20));
		// The id is needed for the amount label's RIGHT_OF rule.
		mTextView.setId(ViewIdGenerator.getId());
		mTextView.setTextColor(BrisaniaHelper.BrisaniaColorList("#333333", "#000000"));
		mTextView.setText(mText);
		mTextView.setGravity(Gravity.CENTER_VERTICAL);
		mTextViewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTextViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mTextView.setCompoundDrawablePadding(BrisaniaHelper.px2dim(15));
		Drawable totalDrawable = mContext.getResources().getDrawable(
				R.drawable.icon_wallet);
		
		mTextView.setCompoundDrawablesWithIntrinsicBounds(totalDrawable, null, null,
				null);
		relativeLayout.addView(mTextView, mTextViewLP);
		
		// 金额文本
		mNumTextView = new TextView(mContext);
		mNumTextView.setTextSize(BrisaniaHelper.px2sp(20));
		mNumTextView.setTextColor(BrisaniaHelper.BrisaniaColorList("#FFFFFF", "#ff4a12"));
		mNumTextView.setText(numText + "元");
		mNumTextView.setGravity(Gravity.CENTER_VERTICAL);
		numTextViewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The amount sits to the right of the wallet label. Its 20 px left margin is a raw value
		// and is not passed through BrisaniaHelper.
		numTextViewLP.addRule(RelativeLayout.RIGHT_OF, mTextView.getId());
		numTextViewLP.setMargins(20, 0, 0, 0);
		numTextViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayout.addView(mNumTextView, numTextViewLP);

		

		// 右侧是充值按钮
		rechargeBtn = new Button(mContext);
		rechargeBtn.setText(R.string.setting_recharge);
		rechargeBtn.setGravity(Gravity.CENTER_VERTICAL);
		rechargeBtn.setBackgroundResource(R.drawable.btn_recharge);
		rechargeBtnLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button has only a right-edge rule, so RelativeLayout places it at the top of the
		// inner layout. Its CENTER_VERTICAL gravity centres only the button's own text.
		rechargeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.addView(rechargeBtn, rechargeBtnLP);

		addView(relativeLayout);
		
		
		mTextViewRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// 右侧开关
		mSwitchRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		mSwitchRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mSwitchRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// 底部蓝线
		lineRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lineRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeColorList("#FFFFFF", "#FFFFFF"));
		this.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
				BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));

	}
	
	
	/**
	 * In the recharge row this replaces the wallet label's text and leaves the amount label
	 * unchanged.
	 */
	public void setTitle(String title){
		mTextView.setText(title);
	}
	/**
	 * 设置条目高度
	 * 
	 * @param mHeight
	 */
	public void setItemHeight(int mHeight) {
		ViewGroup.LayoutParams itemLP = new RelativeLayout.LayoutParams(
				 LayoutParams.MATCH_PARENT,
				 BrisaniaHelper.px2dim(mHeight));
		this.setLayoutParams(itemLP);
	}

	/**
	 * 设置文本框左侧图标
	 * 
	 * @param iconResId
	 */
	public void setIconLeft(int iconResId) {
		// Sets the given icon at the label's start and icon_particular at its end, replacing any
		// compound drawables set earlier.
		mTextView.setCompoundDrawablesWithIntrinsicBounds(mContext
				.getResources().getDrawable(iconResId), null, mContext
				.getResources().getDrawable(R.drawable.icon_particular), null);
	}
	/**
	 * Sets only a start icon; this also removes the icon_particular end drawable that setIconLeft
	 * or the avatar methods add.
	 */
	public void AddIconSwitch(int iconResId) {
		mTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(iconResId), null,
				null, null);
	}
	/**
	 * 添加头像
	 */
	public void addAvatar() {
		// Each call adds a new avatar view and points mAvatar at it. An avatar added earlier stays
		// in the layout but is no longer reachable through mAvatar.
		mAvatar = new RoundedImageView(mContext);
		mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The avatar slot takes the intrinsic width and height of icon_more_change. The same
		// width, plus px2dim(15), becomes the label's left padding; for example, a drawable 60
		// wide gives 60 plus px2dim(15).
		mAvatarRLP = new RelativeLayout.LayoutParams(
				mContext.getResources()
						.getDrawable(R.drawable.icon_more_change)
						.getIntrinsicWidth(), mContext.getResources()
						.getDrawable(R.drawable.icon_more_change)
						.getIntrinsicHeight());
		mAvatarRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mAvatarRLP.addRule(RelativeLayout.ALIGN_BASELINE, mTextView.getId());
		mTextView.setPadding(
				mContext.getResources()
				.getDrawable(R.drawable.icon_more_change)
				.getIntrinsicWidth()
				+ BrisaniaHelper.px2dim(15), 0, 0, 0);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext
				.getResources().getDrawable(R.drawable.icon_particular), null);
		addView(mAvatar, mAvatarRLP);

	}
	/**
	 * The intent is built when this is called and stored in a field that the listener reads at
	 * click time, so a later call replaces the target activity.
	 */
	public void setClass(final Class<?> mClass) {
		intent = new Intent(mContext, mClass);
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(intent);
			}
		});
	
	}
	
	/**
	 * 此方法是宝贝头像
	 * @param PictureId
	 */
	public void setBabyAvatar(Long PictureId) {
		String PicturePathInServer;
		PicturePathInServer = "http://www.babyapp.example/commons/attachment/download/" + PictureId + "/100x100";
		imageLoader.displayImage(PicturePathInServer, mAvatar, BrisaniaApplication.getDefaultOptions());
	}
	
	/**
	 * 此方法是个人中心头像
	 * @param userAttachmentId
	 */
	public void setUserAvatar(Long userAttachmentId) {
		// Creates a new px2dim(100) square avatar. The label is pushed px2dim(115) to the right,
		// 15 more than the avatar, and px2dim(25) down, so its text clears the image.
		mAvatar = new RoundedImageView(mContext);
		mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mAvatarRLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dim(100), BrisaniaHelper.px2dim(100));
		mAvatarRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mTextView.setPadding(
				BrisaniaHelper.px2dim(115), BrisaniaHelper.px2dim(25), 0, 0);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext
				.getResources().getDrawable(R.drawable.icon_particular), null);
		addView(mAvatar, mAvatarRLP);
		
		// Logs the attachment id only when DebugConfig.debug is set.
		if(DebugConfig.debug) {
			Log.v("QiLog", "com.brisania.setting.view.SettingItem.setUserAvatar ~~~ " + userAttachmentId);
		}
		// Uses the user-centre attachment path, unlike setBabyAvatar, with the same 100x100 size
		// suffix.
		String headerPathInServer = "http://www.babyapp.example/commons/ucenter/attachment/download/"
				+ userAttachmentId + "/100x100";
		imageLoader.displayImage(headerPathInServer, mAvatar, BrisaniaApplication.getDefaultOptions());

	}
}
