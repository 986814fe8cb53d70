/*
 * Builds a padded gallery cell in code, with a square center-cropped image at the top center and a
 * centered date label below it. The image view gets a generated id so the label's BELOW rule can
 * point at it. BrisaniaGalleryDBAdapter reads both children through the getters.
 */
package com.brisania.album.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;

@Deprecated
public class BrisaniaGalleryDBItem extends RelativeLayout {
	
	private ImageView mImageView;
	private final TextView mPhotoDate;
	
	public TextView getmPhotoDate() {
		return mPhotoDate;
	}

	public ImageView getmImageView() {
		return mImageView;
	}

	/**
	 * Replaces only the field; the ImageView added as a child in the constructor stays in the
	 * layout.
	 */
	public void setmImageView(ImageView mImageView) {
		this.mImageView = mImageView;
	}

	public BrisaniaGalleryDBItem(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mImageView = new ImageView(getContext());
		// The label's BELOW rule needs this id.
		mImageView.setId(ViewIdGenerator.getId());
		mPhotoDate = new TextView(getContext());
		mPhotoDate.setTextColor(Color.parseColor("#333333"));
		// Sizes go through the BrisaniaHelper px2sp and px2dim helpers so they scale with the
		// screen.
		mPhotoDate.setTextSize(BrisaniaHelper.px2sp(15));
		mPhotoDate.setGravity(Gravity.CENTER);
		// Fills the square frame and crops whatever overflows it.
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams mImageViewRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(100), BrisaniaHelper.px2dim(100));
        mImageViewRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mImageView, mImageViewRLP);
		
		RelativeLayout.LayoutParams mPhotoDateRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPhotoDateRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPhotoDateRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The label is both aligned to the parent's bottom and placed below the image.
		mPhotoDateRLP.addRule(RelativeLayout.BELOW, mImageView.getId());
		addView(mPhotoDate, mPhotoDateRLP);
		
		// Uses the same scaled units as the image size above.
		setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
	}
}
