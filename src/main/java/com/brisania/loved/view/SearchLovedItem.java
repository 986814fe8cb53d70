/*
 * Builds a search-result row in code with the same layout as SearchBabyItem, but with an
 * invitation button inflated from tv_invitation at the right. A centered inner RelativeLayout
 * holds a bordered rounded photo on the left and the single-line name between the photo and the
 * button. Ids are assigned to the photo and the name before any rule refers to them. mBirth gets
 * rules, an id, an icon and styling but is not attached in this constructor, and mSayTime,
 * mPermission and mRecordNo are only created; all of them are returned through getters.
 */
package com.brisania.loved.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class SearchLovedItem extends RelativeLayout {
	private TextView mRecordNo;
	private TextView mBirth;
	private RoundedImageView mBabyCirclePhoto;
	private TextView mWho;
	private TextView mSayTime;
	private TextView mPermission;
	private RelativeLayout mDiaryInfoLayout;
	private LayoutParams mDiaryInfoLayoutRLP;
	private LayoutParams mBabyCirclePhotoRLP;
	private LayoutParams mWhoRLP;
	private LayoutParams mSayTimeRLP;
	private LayoutParams mAttentionRLP;
	private GradientDrawable shapeSel;
	private Context mContext;
	private TextView mAttention;
	private LayoutParams mBirthRLP;

	public TextView getmBirth() {
		return mBirth;
	}

	public TextView getmSayTime() {
		return mSayTime;
	}

	public TextView getmWho() {
		return mWho;
	}

	public TextView getmAttention() {
		return mAttention;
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

	public SearchLovedItem(Context context) {
		super(context);
		setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeColorList("#FAFAFA",
				"#FFFFFF"));
		mContext = context;
		mBirth = new TextView(context);
		mSayTime = new TextView(context);
		mWho = new TextView(context);
		mPermission = new TextView(context);
		mRecordNo = new TextView(context);
		// The view is inflated with a null parent, so layout_ attributes in tv_invitation are not
		// applied and mAttentionRLP decides its placement. The cast throws if the layout's root is
		// not a TextView.
		mAttention = (TextView) LayoutInflater.from(context).inflate(
				R.layout.tv_invitation, null);

		mDiaryInfoLayout = new RelativeLayout(context);
		// The inner layout fills the row's width, wraps its height, and is centered inside the
		// row's px2dim(10) padding.
		mDiaryInfoLayoutRLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mDiaryInfoLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);

		// 设置画像
		mBabyCirclePhoto = new RoundedImageView(context);
		mBabyCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mBabyCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(5));
		mBabyCirclePhoto.mutateBackground(true);
		// A border of width px2dip(5), colored from a two-color list of #3399FE and #FFFFFF,
		// surrounds the photo, whose corners are rounded by px2dim(5).
		mBabyCirclePhoto.setBorderWidth((float) BrisaniaHelper.px2dip(5));
		mBabyCirclePhoto.setBorderColor(BrisaniaHelper.BrisaniaColorList("#3399FE", "#FFFFFF"));
		// The photo is a fixed square, px2dim(80) on each side, centered vertically at the left
		// edge. Passing RelativeLayout.TRUE has the same effect as the one-argument addRule.
		mBabyCirclePhotoRLP = new LayoutParams(BrisaniaHelper.px2dim(80), BrisaniaHelper.px2dim(80));
		mBabyCirclePhotoRLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The id is set before mWhoRLP and mBirthRLP read it. Otherwise their rules would anchor
		// to View.NO_ID.
		mBabyCirclePhoto.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mBabyCirclePhoto, mBabyCirclePhotoRLP);

		// 设置邀请按钮
		mAttentionRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mAttentionRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mAttentionRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The button is pinned to the right edge and centered vertically, with a dip2px(8) margin
		// from that edge.
		mAttentionRLP.rightMargin = BrisaniaHelper.dip2px(8);
		mDiaryInfoLayout.addView(mAttention, mAttentionRLP);

		// 设置宝宝Name
		mWhoRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mWhoRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
		// LEFT_OF uses the id the inflated view already carries, since none is set here. With
		// RIGHT_OF, it limits the name to the space between the photo and the button.
		mWhoRLP.addRule(RelativeLayout.LEFT_OF, mAttention.getId());
		mWhoRLP.addRule(RelativeLayout.ALIGN_TOP, mBabyCirclePhoto.getId());
		mWhoRLP.leftMargin = BrisaniaHelper.px2dip(20);
		mWho.setTextSize(BrisaniaHelper.px2sp(28));
		mWho.setTextColor(Color.parseColor("#000000"));
		mWho.setId(ViewIdGenerator.getId());
		// A long name stays on one line and ends in "…" before the button instead of wrapping.
		mWho.setSingleLine(true);
		mWho.setEllipsize(TextUtils.TruncateAt.END);
		mDiaryInfoLayout.addView(mWho, mWhoRLP);

		// 设置宝宝生日
		mBirthRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Unlike SearchBabyItem, there is no ALIGN_LEFT here, so mBirth's left edge would sit
		// right at the photo's edge, without mWho's px2dip(20) margin.
		mBirthRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
		mBirthRLP.addRule(RelativeLayout.BELOW, mWho.getId());
		mBirthRLP.topMargin = BrisaniaHelper.px2dip(10);
		mBirth.setId(ViewIdGenerator.getId());
		// The birthday_cake drawable is drawn at its intrinsic size on the left side of the birth
		// text.
		mBirth.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
				.getDrawable(R.drawable.birthday_cake), null, null, null);
		mBirth.setTextSize(BrisaniaHelper.px2sp(20));
		mBirth.setTextColor(Color.parseColor("#3399FF"));

		// Padding of px2dim(10) on every side keeps the inner layout away from the edges of the
		// two-color background.
		setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
	}
}
