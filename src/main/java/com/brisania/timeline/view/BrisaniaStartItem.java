/*
 * Builds a white card with rounded corners holding one block of diary information. A square photo
 * sits on the left, a time line to its right, and beneath the time three text fields follow one
 * another, with two hidden 50-unit controls anchored at the right edge. Everything is created in
 * the constructor and placed in one inner RelativeLayout. The getters hand these child views to
 * callers, who fill in the text and images and switch the right-hand controls on.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class BrisaniaStartItem extends RelativeLayout {
	/**
	 * Card background: a white fill with a 5 px corner radius, set as this view's background in
	 * the constructor.
	 */
	private final GradientDrawable shapeSel = new GradientDrawable();
	private Context mContext;
	private TextView mAvatar,mBirth,mSayTime,mWhoSay,mDevice,mPermission;
	private RoundedImageView mUserCirclePhoto;
	private RoundedImageView mBabyCirclePhoto;
	private Button mVoice;

	private RelativeLayout.LayoutParams mUserCirclePhotoRLP,mAvatarRLP,mBirthRLP,
					mSayTimeRLP, mWhoSayRLP, mDeviceRLP,mPermissionRLP,mVoiceRLP,mRecordNoRLP;

	public TextView getmAvatar() {
		return mAvatar;
	}

	public TextView getmBirth() {
		return mBirth;
	}

	public TextView getmSayTime() {
		return mSayTime;
	}

	public TextView getmWhoSay() {
		return mWhoSay;
	}

	public TextView getmDevice() {
		return mDevice;
	}


	public RoundedImageView getmUserCirclePhoto() {
		return mUserCirclePhoto;
	}

	public TextView getmPermission() {
		return mPermission;
	}

	public RoundedImageView getmBabyCirclePhoto() {
		return mBabyCirclePhoto;
	}

	public Button getmVoice() {
		return mVoice;
	}

	/**
	 * Returns the play/stop audio control, which stays hidden until a caller makes it visible.
	 */
	public BrisaniaAudioPlayer getmAudioPlayBtn() {
		return mAudioPlayBtn;
	}

	/**
	 * Inner container that receives every child; it is centred in this card, with full width and
	 * content height.
	 */
	private final RelativeLayout mDiaryInfoLayout;

	private final RelativeLayout.LayoutParams mDiaryInfoLayoutRLP;
	private final RelativeLayout.LayoutParams mAudioPlayRLP;

	private BrisaniaAudioPlayer mAudioPlayBtn;

	public BrisaniaStartItem(Context context) {
		super(context);
		shapeSel.setCornerRadius(5.0f);
		shapeSel.setColor(Color.parseColor("#FFFFFF"));
		this.setBackgroundDrawable(shapeSel);
		mContext = context;
		mAvatar = new TextView(context);
		mBirth = new TextView(context);
		mSayTime = new TextView(context);
		mWhoSay = new TextView(context);
		mDevice = new TextView(context);
		mPermission = new TextView(context);
		mVoice = new Button(context);
		// all items are in this layout:mDiaryInfoLayout
		mDiaryInfoLayout = new RelativeLayout(context);
		mDiaryInfoLayoutRLP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mDiaryInfoLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);
		mUserCirclePhoto = new RoundedImageView(context);
		mUserCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mUserCirclePhoto.setCornerRadius((float) 3);
		// mutateBackground(true) makes RoundedImageView apply its corner radius to the background
		// as well.
		mUserCirclePhoto.mutateBackground(true);
		// A 55-unit square sized through BrisaniaHelper.px2dim, with a small top margin.
		mUserCirclePhotoRLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dim(55.0F),
				BrisaniaHelper.px2dim(55.0F));
		
		mUserCirclePhotoRLP.topMargin = BrisaniaHelper.px2dip(10.0F);
		// Each child gets its id before a later layout rule reads it through getId(). Moving a
		// setId below the rule that reads it would leave that rule pointing at an unset id and
		// break the RIGHT_OF and BELOW placement.
		mUserCirclePhoto.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mUserCirclePhoto, mUserCirclePhotoRLP);

		mSayTimeRLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The time sits to the right of the photo, top-aligned within the inner layout.
		mSayTimeRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
		mSayTimeRLP.leftMargin = BrisaniaHelper.px2dip(20.0F);

		mSayTime.setTextSize(BrisaniaHelper.px2sp(20.0F));
		mSayTime.setTextColor(this.getResources()
				.getColor(R.color.top_bar_bg));
		mSayTime.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mSayTime, mSayTimeRLP);

		mWhoSayRLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mWhoSayRLP
				.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
		// Second line: this text sits right of the photo and below the time.
		mWhoSayRLP.addRule(RelativeLayout.BELOW, mSayTime.getId());
		mWhoSayRLP.leftMargin = BrisaniaHelper.px2dip(20.0F);
		mWhoSayRLP.topMargin = BrisaniaHelper.px2dip((20.0F));
		mWhoSay.setTextSize(BrisaniaHelper.px2sp(17.0F));
		mWhoSay.setTextColor(this.getResources().getColor(R.color.black));
		mWhoSay.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mWhoSay, mWhoSayRLP);

		mDeviceRLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The device text follows mWhoSay on the same line; its top margin is 22 against mWhoSay's
		// 20.
		mDeviceRLP.addRule(RelativeLayout.RIGHT_OF, mWhoSay.getId());
		mDeviceRLP.addRule(RelativeLayout.BELOW, mSayTime.getId());
		mDeviceRLP.leftMargin = BrisaniaHelper.px2dip(25.0F);
		mDeviceRLP.topMargin = BrisaniaHelper.px2dip((22.0F));
		mDevice.setId(ViewIdGenerator.getId());
		mDevice.setTextSize(BrisaniaHelper.px2sp(15.0F));
		mDevice.setTextColor(Color.parseColor("#999999"));
		mDiaryInfoLayout.addView(mDevice, mDeviceRLP);

		// mPermission中元素的布局
		mPermissionRLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The permission text follows the device text directly, with no left margin.
		mPermissionRLP.addRule(RelativeLayout.BELOW, mSayTime.getId());
		mPermissionRLP.addRule(RelativeLayout.RIGHT_OF, mDevice.getId());
		mPermissionRLP.topMargin = BrisaniaHelper.px2dip((22.0F));
		mPermission.setTextSize(BrisaniaHelper.px2sp(15.0F));
		mPermission.setTextColor(Color.parseColor("#999999"));
		mPermission.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mPermission, mPermissionRLP);

		// 右侧按钮的布局参数，默认隐藏
		mVoiceRLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dim(50.0F),
				BrisaniaHelper.px2dim(50.0F));
		// This button is right-aligned and vertically centred, and it starts GONE.
		mVoiceRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mVoiceRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mVoice.setBackgroundResource(R.drawable.icon_more_offline);
		mVoice.setId(ViewIdGenerator.getId());
		mVoice.setVisibility(View.GONE);
		mDiaryInfoLayout.addView(mVoice, mVoiceRLP);

		// 设置播放和停止音频的按钮和布局
		mAudioPlayBtn = new BrisaniaAudioPlayer(mContext,
				R.drawable.btn_voice, R.drawable.btn_stop);
		mAudioPlayBtn.setVisibility(View.GONE);
		mAudioPlayRLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dim(50.0F),
				BrisaniaHelper.px2dim(50.0F));

		// Same slot as mVoice, so the two overlap when both are visible; it gets no id because no
		// rule refers to it.
		mAudioPlayRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mAudioPlayRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mDiaryInfoLayout.addView(mAudioPlayBtn,
				mAudioPlayRLP);

		// Equal padding on all four sides inside the rounded background.
		this.setPadding(BrisaniaHelper.px2dip(20.0F),
				BrisaniaHelper.px2dip(20.0F),
				BrisaniaHelper.px2dip(20.0F),
				BrisaniaHelper.px2dip(20.0F));
	}

}
