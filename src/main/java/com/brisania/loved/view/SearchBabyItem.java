/*
 * Builds a search-result row in code: a two-color background holds a centered inner RelativeLayout
 * with a bordered rounded photo at the left and a follow button, inflated from tv_care_on, at the
 * right. The name and birthday labels are stacked between them. Ids are assigned just before views
 * are used as anchors, and RelativeLayout rules stretch the name between the photo and the button.
 * mSayTime, mPermission and mRecordNo are only created here and returned through getters, while
 * the other children are placed and styled before being handed out.
 */
package com.brisania.loved.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class SearchBabyItem extends RelativeLayout {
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
	private Context mContext;
	private LayoutParams mPermissionRLP;
	private LayoutParams mBirthRLP;
	private TextView mAttention;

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

	public SearchBabyItem(Context context) {
		super(context);
		setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeColorList("#FAFAFA",
				"#FFFFFF"));
		mContext = context;
		mBirth = new TextView(context);
		mSayTime = new TextView(context);
		mWho = new TextView(context);
		// The view is inflated with a null parent, so the root of tv_care_on comes back directly
		// and any layout_ attributes in that XML are not applied; mAttentionRLP supplies the
		// placement instead. The cast throws at runtime if that root is not a TextView.
		mAttention = (TextView) LayoutInflater.from(context).inflate(
				R.layout.tv_care_on, null); // 是否关注
		mPermission = new TextView(context);
		mRecordNo = new TextView(context);

		mDiaryInfoLayout = new RelativeLayout(context);
		mDiaryInfoLayoutRLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mDiaryInfoLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);

		// 设置画像
		mBabyCirclePhoto = new RoundedImageView(context);
		mBabyCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mBabyCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(5));
		mBabyCirclePhoto.mutateBackground(true);
		// A border of width px2dip(5), colored from a two-color list built from #3399FE and
		// #FFFFFF, wraps the rounded photo.
		mBabyCirclePhoto.setBorderWidth((float) BrisaniaHelper.px2dip(5));
		mBabyCirclePhoto.setBorderColor(BrisaniaHelper.BrisaniaColorList(
				"#3399FE", "#FFFFFF"));
		mBabyCirclePhotoRLP = new LayoutParams(BrisaniaHelper.px2dim(80),
				BrisaniaHelper.px2dim(80));
		// CENTER_VERTICAL passed with RelativeLayout.TRUE has the same effect as the one-argument
		// addRule form used elsewhere.
		mBabyCirclePhotoRLP
				.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The photo's id is set before mWhoRLP and mBirthRLP read it. Otherwise those rules would
		// anchor to View.NO_ID.
		mBabyCirclePhoto.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mBabyCirclePhoto, mBabyCirclePhotoRLP);
		
		// 设置关注按钮
		mAttentionRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The button is pinned to the right edge and centered vertically, with a dip2px(8) right
		// margin.
		mAttentionRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mAttentionRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mAttentionRLP.rightMargin = BrisaniaHelper.dip2px(8);
		mDiaryInfoLayout.addView(mAttention, mAttentionRLP);

		// 设置宝宝Name
		mWhoRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mWhoRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
		// LEFT_OF uses whatever id the inflated view already carries, since none is assigned here.
		// Together with RIGHT_OF, it bounds the name's width between the photo and the button.
		mWhoRLP.addRule(RelativeLayout.LEFT_OF, mAttention.getId());
		mWhoRLP.addRule(RelativeLayout.ALIGN_TOP, mBabyCirclePhoto.getId());
		mWhoRLP.leftMargin = BrisaniaHelper.px2dip(20);
		mWho.setTextSize(BrisaniaHelper.px2sp(28));
		mWho.setTextColor(Color.parseColor("#000000"));
		// A single line with an end ellipsis means a long name is cut off with "…" before it
		// reaches the button, instead of wrapping onto a second line.
		mWho.setSingleLine(true);
		mWho.setEllipsize(TextUtils.TruncateAt.END);
		
		// mWho's id is set after its own params are built but before mBirthRLP reads it below,
		// which is the only order the BELOW and ALIGN_LEFT rules need.
		mWho.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mWho, mWhoRLP);


		// 设置宝宝生日
		mBirthRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mBirthRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
		// mBirth sits below mWho, shares its left edge, and has a px2dip(10) top gap.
		mBirthRLP.addRule(RelativeLayout.ALIGN_LEFT, mWho.getId());
		mBirthRLP.addRule(RelativeLayout.BELOW, mWho.getId());
		mBirthRLP.topMargin = BrisaniaHelper.px2dip(10);
		mBirth.setId(ViewIdGenerator.getId());
		// The birthday_cake drawable is drawn at its intrinsic size to the left of the birth text.
		mBirth.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
				.getDrawable(R.drawable.birthday_cake), null, null, null);
		mBirth.setTextSize(BrisaniaHelper.px2sp(20));
		mBirth.setTextColor(Color.parseColor("#3399FF"));
		mDiaryInfoLayout.addView(mBirth, mBirthRLP);
		
		// Padding of px2dim(10) on each side keeps the inner layout off the background's edges.
		setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
	}
}
