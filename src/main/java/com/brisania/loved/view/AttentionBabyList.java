/*
 * Builds a list row in code: a round-cornered, bordered photo on the left, a name beside it, a
 * grey line under the name and a red delete label at the right that starts hidden. All children
 * sit in one inner RelativeLayout centered in the row. They are placed with rules that point at
 * sibling ids, so each anchor gets its id from ViewIdGenerator before a rule names it. The getters
 * hand the children to outside code, which fills in text and images and shows the delete label.
 */
package com.brisania.loved.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class AttentionBabyList extends RelativeLayout {

	private GradientDrawable shapeSel;
	private Context mContext;

	/**
	 * Getters return children made in the constructor; callers use them to set content and
	 * visibility, since the constructor sets no name, photo or permission text.
	 */
	public TextView getmBirth() {
		return mBirth;
	}

	public TextView getmSayTime() {
		return mSayTime;
	}

	public TextView getmWho() {
		return mWho;
	}

	public TextView getmDelete() {
		return mDelete;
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
	private TextView mDelete;
	private TextView mPermission;
	private TextView mRecordNo;
	// 记录内容布局
	private final RelativeLayout mDiaryInfoLayout;
	/**
	 * MATCH_PARENT width with CENTER_IN_PARENT keeps the inner layout at mid-height and lets
	 * right-aligned children reach the row's right padding.
	 */
	private final RelativeLayout.LayoutParams mDiaryInfoLayoutRLP;

	private RelativeLayout.LayoutParams mSayTimeRLP;

	private RoundedImageView mBabyCirclePhoto;
	private RelativeLayout.LayoutParams mBabyCirclePhotoRLP;

	private RelativeLayout.LayoutParams mWhoRLP;

	private RelativeLayout.LayoutParams mPermissionRLP;

	private final GradientDrawable shapeDelete;
	private RelativeLayout.LayoutParams mDeleteRLP;

	/**
	 * Creates and arranges every child in one pass; order matters because each setId must run
	 * before a later addRule reads that view's getId, or the rule would hold View.NO_ID.
	 */
	@SuppressWarnings("deprecation")
	public AttentionBabyList(Context context) {
		super(context);
		setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeColorList("#FAFAFA", "#FFFFFF"));
		mContext = context;
		mBirth = new TextView(context);
		mSayTime = new TextView(context);
		mWho = new TextView(context);
		mDelete = new TextView(context);
		mPermission = new TextView(context);
		mRecordNo = new TextView(context);
		mDiaryInfoLayout = new RelativeLayout(context);
		mDiaryInfoLayoutRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDiaryInfoLayoutRLP.addRule(CENTER_IN_PARENT);
		addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);
		mBabyCirclePhoto = new RoundedImageView(context);
		mBabyCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The corner radius is passed as a float from px2dim(5); mutateBackground(true) makes
		// RoundedImageView round the background drawable as well as the image.
		mBabyCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(5));
		mBabyCirclePhoto.mutateBackground(true);
		mBabyCirclePhoto.setBorderWidth((float) BrisaniaHelper.px2dip(5));
		mBabyCirclePhoto.setBorderColor(BrisaniaHelper.BrisaniaColorList("#3399FE", "#FFFFFF"));
		// The photo is a fixed px2dim(55) square at mid-height on the inner layout's left, and the
		// name anchors to it with RIGHT_OF.
		mBabyCirclePhotoRLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dim(55), BrisaniaHelper.px2dim(55));
		mBabyCirclePhotoRLP.addRule(CENTER_VERTICAL);
		mBabyCirclePhoto.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mBabyCirclePhoto, mBabyCirclePhotoRLP);

		mSayTimeRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mSayTimeRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
		mSayTimeRLP.leftMargin = BrisaniaHelper.px2dip(20);
		mSayTime.setTextSize(BrisaniaHelper.px2sp(25));
		mSayTime.setTextColor(Color.parseColor("#333333"));
		mSayTime.setId(ViewIdGenerator.getId());

		// 记录人名称
		mWhoRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// RIGHT_OF plus CENTER_VERTICAL puts the name beside the photo at mid-height, px2dim(15)
		// away from it.
		mWhoRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
		mWhoRLP.addRule(CENTER_VERTICAL);
		mWhoRLP.leftMargin = BrisaniaHelper.px2dim(15);
		mWho.setTextSize(BrisaniaHelper.px2sp(25));
		mWho.setTextColor(Color.parseColor("#000000"));
		mWho.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mWho, mWhoRLP);
		// 设置内容
		mPermissionRLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sits under the name and shares its left edge; it starts as an empty string, so nothing
		// shows there until a caller sets text.
		mPermissionRLP.addRule(BELOW, mWho.getId());
		mPermissionRLP.addRule(ALIGN_LEFT, mWho.getId());
		mPermissionRLP.topMargin = BrisaniaHelper.px2dip(5);
		mPermission.setTextSize(BrisaniaHelper.px2sp(15));
		mPermission.setText("");
		mPermission.setTextColor(Color.parseColor("#999999"));
		mPermission.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout.addView(mPermission, mPermissionRLP);

		// The corner radius is given directly as 5 pixels, not through BrisaniaHelper like the
		// other sizes.
		shapeDelete = new GradientDrawable();
		shapeDelete.setCornerRadius(5);
		shapeDelete.setColor(Color.parseColor("#D22424"));
		mDeleteRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDeleteRLP.addRule(CENTER_VERTICAL);
		mDeleteRLP.addRule(ALIGN_PARENT_RIGHT);
		mDeleteRLP.rightMargin =  BrisaniaHelper.px2dip(15);
		
		mDelete.setId(ViewIdGenerator.getId());
		mDelete.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20),BrisaniaHelper.px2dip(20));
		mDelete.setTextSize(BrisaniaHelper.px2sp(25));
		mDelete.setTextColor(Color.parseColor("#FFFFFF"));
		mDelete.setText(R.string.app_delete);
		mDelete.setBackgroundDrawable(shapeDelete);
		// GONE takes the label out of layout entirely, so it uses no room until a caller makes it
		// VISIBLE through getmDelete.
		mDelete.setVisibility(View.GONE);
		mDiaryInfoLayout.addView(mDelete,mDeleteRLP);

		// Padding on the outer layout insets the inner layout, and with it every child, by
		// px2dim(12) on each side.
		setPadding(BrisaniaHelper.px2dim(12), BrisaniaHelper.px2dim(12), BrisaniaHelper.px2dim(12), BrisaniaHelper.px2dim(12));
	}

}
