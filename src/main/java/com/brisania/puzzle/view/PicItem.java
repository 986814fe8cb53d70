package com.brisania.puzzle.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;

public class PicItem extends RelativeLayout {
	private ImageView mImageView;
	public PicItem(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mImageView=new ImageView(context);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The square side is a quarter of screen width, e.g. 1080 px gives 270 x 270;
		// BrisaniaHelper.screenWidth must be set before construction.
		LayoutParams mImageViewRLP=new LayoutParams(
				BrisaniaHelper.screenWidth / 4, BrisaniaHelper.screenWidth / 4);
		mImageViewRLP.addRule(CENTER_IN_PARENT);
		addView(mImageView,
				mImageViewRLP);
	}
	
	public ImageView getmImageView(){
		return mImageView;
	}

}
