/*
 * Builds the cell for one picture chosen for a puzzle: a square, center-cropped ImageView centered
 * in the cell, with a cancel icon pinned to the top-right corner. Callers fill the picture and
 * attach the delete handler through the two getters.
 */
package com.brisania.puzzle.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

/**
 * 拼图已选图片的格子：四分之一屏宽的方形图片，右上角一个删除标记。
 */
public class ChoosePicItem extends RelativeLayout {
	private ImageView mImageView;
	private ImageView mCheckImg;

	public ChoosePicItem(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mImageView = new ImageView(context);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The side is a quarter of BrisaniaHelper.screenWidth, so a 1080-wide screen gives a 270
		// by 270 square, and integer division drops any remainder.
		LayoutParams mImageViewRLP = new LayoutParams(
				BrisaniaHelper.screenWidth / 4, BrisaniaHelper.screenWidth / 4);
		mImageViewRLP.addRule(CENTER_IN_PARENT);
		addView(mImageView, mImageViewRLP);

		mCheckImg = new ImageView(context);
		mCheckImg.setImageResource(R.drawable.icon_cancel);
		LayoutParams mCheckImgRLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCheckImgRLP.addRule(ALIGN_PARENT_TOP);
		mCheckImgRLP.addRule(ALIGN_PARENT_RIGHT);
		// The icon is added after the picture, so RelativeLayout draws it on top of the picture's
		// corner.
		addView(mCheckImg, mCheckImgRLP);
	}

	public ImageView getmImageView() {
		return mImageView;
	}

	public ImageView getCheckImg() {
		return mCheckImg;
	}
}
