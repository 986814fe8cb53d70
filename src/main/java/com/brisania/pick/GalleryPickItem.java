/*
 * Builds one grid cell. It holds a centre-cropped image, sized to a quarter of the screen width,
 * with a small check marker pinned to its bottom-right corner; both views are exposed through
 * getters so an adapter can fill and update them.
 */
package com.brisania.pick;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

public class GalleryPickItem extends RelativeLayout {

	/** 放置图片 */
	private BrisaniaImageView mImageView;

	/** 选择标识 */
	private final TextView mCheck;

	public BrisaniaImageView getmImageView() {
		return mImageView;
	}

	public TextView getmCheck() {
		return mCheck;
	}

	public GalleryPickItem(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mImageView = new BrisaniaImageView(getContext());
		mImageView.setAdjustViewBounds(true);
		mImageView.setMaxHeight(BrisaniaHelper.px2dim(150));
		mImageView.setMaxWidth(BrisaniaHelper.px2dim(150));
		mCheck = new TextView(getContext());
		mCheck.setBackgroundDrawable(BrisaniaHelper.BrisaniaCheckDrawableList(
				getContext(), R.drawable.checked_tv, 0));
		// The image area is a square whose side is a quarter of the screen width. On a
		// 1080-pixel-wide screen that is 270 by 270, centred in the cell.
		RelativeLayout.LayoutParams mImageViewRLP = new LayoutParams(
				BrisaniaHelper.screenWidth / 4, BrisaniaHelper.screenWidth / 4);
		mImageViewRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, mImageViewRLP);
		RelativeLayout.LayoutParams mCheckRLP = new LayoutParams(
				BrisaniaHelper.px2dim(30), BrisaniaHelper.px2dim(30));
		// Bottom and right rules pin the marker to the cell's corner, and because it is added
		// after the image it is drawn on top of it.
		mCheckRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mCheckRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(mCheck, mCheckRLP);
		setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20),
				BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));
	}

}
