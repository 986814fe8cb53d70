/*
 * A grid cell view that centres a square, center-cropped thumbnail and pins a selection badge to
 * its top-right corner. The badge starts hidden, and callers reach both children through the
 * getters to load the image and show or hide the badge.
 */
package com.brisania.publish.other;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.publish.view.BrisaniaImageView;
import com.meet.baby.R;

public class GalleryPickItem extends RelativeLayout {

	private BrisaniaImageView mImageView;
	private final TextView mCheck;

	public GalleryPickItem(Context context) {
		super(context);
        this.setGravity(Gravity.CENTER);
        mImageView = new BrisaniaImageView(getContext());
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCheck = new TextView(getContext());
        mCheck.setBackgroundResource(R.drawable.icon_selected);
        // One raw pixel value serves as both the badge's inner padding and its top and right
        // margin.
        int pad = 5;
        mCheck.setPadding(pad, pad, pad, pad);
        mCheck.setVisibility(GONE);

		// Each side is a quarter of the screen width, for example 1080 px gives a 270 px square.
		android.widget.RelativeLayout.LayoutParams mImageViewRLP = new LayoutParams(BrisaniaHelper.screenWidth/4, BrisaniaHelper.screenWidth/4);
        mImageViewRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(mImageView, mImageViewRLP);

		android.widget.RelativeLayout.LayoutParams mCheckRLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCheckRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCheckRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCheckRLP.topMargin = pad;
        mCheckRLP.rightMargin = pad;
        this.addView(mCheck, mCheckRLP);
	}

	public BrisaniaImageView getmImageView() {
		return mImageView;
	}

	public TextView getmCheck() {
		return mCheck;
	}



	
}
