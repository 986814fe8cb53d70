/*
 * Builds one album grid cell in code: a fixed-size Volley NetworkImageView thumbnail centred at
 * the top and a centred date TextView under it, all inside equal padding. Callers fill in the
 * picture and the date through the getters.
 */
package com.brisania.album.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

public class BrisaniaGalleryItem extends RelativeLayout {

	private NetworkImageView mImageView;
	private final TextView mPhotoDate;
	

	public NetworkImageView getmImageView() {
		return mImageView;
	}

	/**
	 * This replaces only the field: the view in the layout stays the one added by the constructor,
	 * so getmImageView then returns a view that is not on screen.
	 */
	public void setmImageView(NetworkImageView mImageView) {
		this.mImageView = mImageView;
	}

	public TextView getmPhotoDate() {
		return mPhotoDate;
	}

	public BrisaniaGalleryItem(Context context) {
		super(context);
		setGravity(Gravity.CENTER);

		/**
		 * 图片
		 */
		mImageView = new NetworkImageView(getContext());
		// The date label's BELOW rule refers to this id, so it is set before that rule is built.
		mImageView.setId(ViewIdGenerator.getId());
		/**
		 * 日期
		 */
		mPhotoDate = new TextView(getContext());
		mPhotoDate.setTextColor(Color.parseColor("#333333"));
		mPhotoDate.setTextSize(BrisaniaHelper.px2sp(15.0F));
		mPhotoDate.setGravity(Gravity.CENTER);

		// CENTER_CROP fills the square thumbnail, trimming whichever side of the picture is
		// longer.
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Placeholder picture that NetworkImageView shows before a network image is loaded.
		mImageView.setDefaultImageResId(R.drawable.defaultimg);
		
		LayoutParams mImageViewRLP = new LayoutParams(
				BrisaniaHelper.px2dim(100.0F),
				BrisaniaHelper.px2dim(100.0F));
		mImageViewRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mImageView, mImageViewRLP);

		LayoutParams mPhotoDateRLP = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPhotoDateRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPhotoDateRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The label carries both rules, so it is pinned to the bottom edge and also kept below the
		// image.
		mPhotoDateRLP.addRule(RelativeLayout.BELOW, mImageView.getId());

		addView(mPhotoDate, mPhotoDateRLP);
		setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
	}



}
