/*
 * Builds a contact row laid out like AttentionBabyList: a bordered, round-cornered photo, the name
 * beside it and a grey line under the name, all inside one inner RelativeLayout centered in the
 * row. Instead of a hidden delete label, it places a visible invite label at the right edge with a
 * colored rounded background and preset text. Anchor views receive ViewIdGenerator ids before
 * rules reference them, and getters expose the children so outside code can fill them.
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

public class ContactsItem extends RelativeLayout {

	private Context mContext;

	public TextView getmBirth() {
		return mBirth;
	}

	public TextView getmSayTime() {
		return mSayTime;
	}

	public TextView getmWho() {
		return mWho;
	}

	/**
	 * Returns the invite label, which is visible from the start, so callers change or hide it
	 * through this getter.
	 */
	public TextView getInvite() {
		return invite;
	}

	public TextView getmRecordNo() {
		return mRecordNo;
	}

	public RoundedImageView getmBabyCirclePhoto() {
		return mBabyCirclePhoto;
	}

	public TextView getmPermission() {
		return mPermission;
	}

	private TextView mBirth;
	private TextView mSayTime;
	// 记录人
	private TextView mWho;

	private TextView invite;
	private TextView mPermission;
	private TextView mRecordNo;
	// 记录内容布局
	private final RelativeLayout mDiaryInfoLayout;
	private final RelativeLayout.LayoutParams mDiaryInfoLayoutRLP;

	private RelativeLayout.LayoutParams mSayTimeRLP;

	private RoundedImageView mBabyCirclePhoto;
	private RelativeLayout.LayoutParams mBabyCirclePhotoRLP;

	private RelativeLayout.LayoutParams mWhoRLP;

	private RelativeLayout.LayoutParams mPermissionRLP;

	private RelativeLayout.LayoutParams inviteRLP;

	public ContactsItem(Context context) {
		super(context);
		setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeColorList("#FAFAFA", "#FFFFFF"));
		mContext = context;
		mBirth = new TextView(context);
		mSayTime = new TextView(context);
		mWho = new TextView(context);
		invite = new TextView(context);
		mPermission = new TextView(context);
		mRecordNo = new TextView(context);
		mDiaryInfoLayout = new RelativeLayout(context);
		// Full width and centered, so the inner layout sits at mid-height and the invite label can
		// reach the row's right padding.
		mDiaryInfoLayoutRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDiaryInfoLayoutRLP.addRule(CENTER_IN_PARENT);
		addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);
		mBabyCirclePhoto = new RoundedImageView(context);
		mBabyCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mBabyCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(5));
		mBabyCirclePhoto.mutateBackground(true);
		mBabyCirclePhoto.setBorderWidth((float) BrisaniaHelper.px2dip(5));
		mBabyCirclePhoto.setBorderColor(BrisaniaHelper.BrisaniaColorList(
				"#3399FE", "#FFFFFF"));
		// Same px2dim(55) photo square as the attention row, moved in by a px2dim(5) left margin.
		mBabyCirclePhotoRLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dim(55), BrisaniaHelper.px2dim(55));
		mBabyCirclePhotoRLP.leftMargin = BrisaniaHelper.px2dim(5);
		mBabyCirclePhotoRLP.addRule(CENTER_VERTICAL);
		mBabyCirclePhoto.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mBabyCirclePhoto, mBabyCirclePhotoRLP);

		mSayTimeRLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mSayTimeRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
		mSayTimeRLP.leftMargin = BrisaniaHelper.px2dip(20);
		mSayTime.setTextSize(BrisaniaHelper.px2sp(25));
		mSayTime.setTextColor(Color.parseColor("#333333"));
		mSayTime.setId(ViewIdGenerator.getId());

		// 记录人名称
		mWhoRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The name sits beside the photo at mid-height with px2dip(20) spacing, in larger text,
		// px2sp(30), than the attention row's name.
		mWhoRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
		mWhoRLP.addRule(CENTER_VERTICAL);
		mWhoRLP.leftMargin = BrisaniaHelper.px2dip(20);
		mWho.setTextSize(BrisaniaHelper.px2sp(30));
		mWho.setTextColor(Color.parseColor("#000000"));
		mWho.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mWho, mWhoRLP);
		// 设置内容
		mPermissionRLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sits under the name and shares its left edge, empty until a caller sets text.
		mPermissionRLP.addRule(BELOW, mWho.getId());
		mPermissionRLP.addRule(ALIGN_LEFT, mWho.getId());
		mPermissionRLP.topMargin = BrisaniaHelper.px2dip(5);
		mPermission.setTextSize(BrisaniaHelper.px2sp(15));
		mPermission.setText("");
		mPermission.setTextColor(Color.parseColor("#999999"));
		mPermission.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mPermission, mPermissionRLP);

		inviteRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		inviteRLP.addRule(CENTER_VERTICAL);
		// ALIGN_PARENT_RIGHT inside the full-width inner layout pins the label px2dim(5) from the
		// right edge, and CENTER_VERTICAL puts it at mid-height like the name.
		inviteRLP.addRule(ALIGN_PARENT_RIGHT);
		inviteRLP.rightMargin =  BrisaniaHelper.px2dim(5);

		invite.setId(ViewIdGenerator.getId());
		// Horizontal padding px2dim(15) is larger than the vertical px2dim(5), so the background
		// extends further beside the text than above and below it.
		invite.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(5),
				BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(5));
		invite.setTextSize(BrisaniaHelper.px2sp(25));
		invite.setTextColor(Color.parseColor("#FFFFFF"));
		// The background comes from BrisaniaRoundShapeColorSelector given two color strings and 3;
		// the white text is drawn on top of it.
		invite.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#FFFFFF", "#5FA863", 3));
		invite.setText(R.string.text_cupple_invite1);
		mDiaryInfoLayout.addView(invite, inviteRLP);

		// Outer padding of px2dim(10) on each side insets the inner layout and all its children.
		setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
	}

}
