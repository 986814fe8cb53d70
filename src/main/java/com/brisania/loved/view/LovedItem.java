/*
 * Builds a list-row view in code: a white background holds a vertically centered inner
 * RelativeLayout, with an 80-unit square photo on the left and the mWho label to its right. The
 * constructor creates all child views up front. It gives ids from ViewIdGenerator to the views
 * that other rules may anchor to, and styles the remaining labels. Only the photo and mWho are
 * attached to the inner layout here. Callers reach the children through the getm… getters to fill
 * in text, images and click handlers after construction.
 */
package com.brisania.loved.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class LovedItem extends RelativeLayout {
	private TextView mRecordNo;
	private TextView mAvatar;
	private TextView mIgnore;
	private TextView mAccept;
	private TextView mBirth;
	private RoundedImageView mBabyCirclePhoto;
	private TextView mWho;
	private TextView mDevice;
	private TextView mPermission;
	private TextView mSay;
	private TextView mMessage;
	private RelativeLayout mDiaryInfoLayout;
	private LayoutParams mDiaryInfoLayoutRLP;
	private RoundedImageView mCirclePhoto;
	private LayoutParams mCirclePhotoRLP;
	private LayoutParams mWhoRLP;
	private LayoutParams mDeviceRLP;
	private LayoutParams mPermissionRLP;
	private LayoutParams mAvatarRLP;
	private LayoutParams mBirthRLP;
	private LayoutParams mRecordNoRLP;
	private Context mContext;
	private LayoutParams mAcceptRLP;
	private LayoutParams mMessageRLP;
	private LayoutParams mIgnoreRLP;
	private LayoutParams mSayRLP;

	/**
	 * Returns the centered inner container that is the direct parent of the photo and mWho.
	 */
	public RelativeLayout getmDiaryInfoLayout() {
		return mDiaryInfoLayout;
	}

	public TextView getmIgnore() {
		return mIgnore;
	}

	public TextView getmWho() {
		return mWho;
	}

	public RoundedImageView getmCirclePhoto() {
		return mCirclePhoto;
	}

	public TextView getmAccept() {
		return mAccept;
	}

	public TextView getmSay() {
		return mSay;
	}

	public TextView getmPermission() {
		return mPermission;
	}

	public TextView getmDevice() {
		return mDevice;
	}

	public LovedItem(Context context) {
		super(context);
		// A round-shape drawable from BrisaniaHelper, white with radius argument 0, is the row
		// background.
		setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 0));
		mContext = context;
		mAvatar = new TextView(context);
		mBirth = new TextView(context);
		mSay = new TextView(context);
		mWho = new TextView(context);
		mPermission = new TextView(context);
		mDevice = new TextView(context);
		mMessage = new TextView(context);
		mIgnore = new TextView(context);
		mRecordNo = new TextView(context);
		mAccept = new TextView(context);
		mCirclePhoto = new RoundedImageView(context);
		// Ids are assigned before any LayoutParams rule reads getId(). A rule built from an unset
		// id would hold View.NO_ID and would not anchor to the intended view.
		mSay.setId(ViewIdGenerator.getId());
		mCirclePhoto.setId(ViewIdGenerator.getId());
		mWho.setId(ViewIdGenerator.getId());
		mDevice.setId(ViewIdGenerator.getId());
		mMessage.setId(ViewIdGenerator.getId());
		mPermission.setId(ViewIdGenerator.getId());
		mAccept.setId(ViewIdGenerator.getId());
		mIgnore.setId(ViewIdGenerator.getId());

		mDiaryInfoLayout = new RelativeLayout(context);
		// The inner layout fills the row's width and wraps its height, and is centered in the row
		// so the row's padding surrounds it.
		mDiaryInfoLayoutRLP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDiaryInfoLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);

		// 设置画像
		mCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Corner radius and size both go through px2dim, so the photo's rounding scales with the
		// same helper as its 80-unit sides.
		mCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(3));
		mCirclePhoto.mutateBackground(true);
		// The photo is a fixed square, px2dim(80) on each side, centered vertically; with no
		// horizontal rule it sits at the inner layout's left edge.
		mCirclePhotoRLP = new LayoutParams(BrisaniaHelper.px2dim(80),
				BrisaniaHelper.px2dim(80));
		mCirclePhotoRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mDiaryInfoLayout.addView(mCirclePhoto, mCirclePhotoRLP);

		// 设置title
		mWhoRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// mWho is anchored to the photo's right with a px2dim(10) gap and centered vertically, so
		// it lines up with the middle of the photo.
		mWhoRLP.addRule(RelativeLayout.RIGHT_OF, mCirclePhoto.getId());
		mWhoRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mWhoRLP.leftMargin = BrisaniaHelper.px2dim(10);
		mWho.setTextSize(BrisaniaHelper.px2sp(30));
		mWho.setTextColor(Color.parseColor("#5FA863"));
		mDiaryInfoLayout.addView(mWho, mWhoRLP);

		// 设置时间
		mDeviceRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// These rules describe mDevice under mWho and flush with the photo's bottom edge,
		// px2dim(8) from the photo. The view is styled here and handed out by getmDevice.
		mDeviceRLP.addRule(RelativeLayout.RIGHT_OF, mCirclePhoto.getId());
		mDeviceRLP.addRule(RelativeLayout.ALIGN_BOTTOM, mCirclePhoto.getId());
		mDeviceRLP.addRule(RelativeLayout.BELOW, mWho.getId());
		mDeviceRLP.leftMargin = BrisaniaHelper.px2dim(8);
		mDevice.setTextSize(BrisaniaHelper.px2sp(15));
		mDevice.setTextColor(Color.parseColor("#999999"));

		// 设置文本
		mSayRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// mSayRLP places mSay under mWho with left edges aligned and px2dim(10) lower. Its text
		// starts as the text_userInvitation string resource.
		mSayRLP.addRule(RelativeLayout.BELOW, mWho.getId());
		mSayRLP.addRule(RelativeLayout.ALIGN_LEFT, mWho.getId());
		mSayRLP.topMargin = BrisaniaHelper.px2dim(10);
		mSay.setTextSize(BrisaniaHelper.px2sp(22));
		mSay.setTextColor(Color.parseColor("#AAAAAA"));
		mSay.setText(R.string.text_userInvitation);

		// mMessage gets only a text size and color here and has no layout params of its own.
		mMessage.setTextSize(BrisaniaHelper.px2sp(25));
		mMessage.setTextColor(Color.parseColor("#AAAAAA"));

		// Padding of px2dim(10) on each side keeps the inner layout off the edges of the
		// background.
		setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
	}

	public TextView getmMessage() {
		return mMessage;
	}
}
