/*
 * Wraps one ImageView that fills the width. Because view bounds are adjusted and the height wraps
 * its content, the view's height follows the image's aspect ratio. The container adds horizontal
 * and vertical padding sized through px2dim.
 */
package com.brisania.diarydetail.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;

/**
 * 日记详情里的一张照片：全宽、按比例显示的图片。
 */
public class BrisaniaPhotoItem extends RelativeLayout {

	private final ImageView mPhoto;

	public ImageView getmPhoto() {
		return mPhoto;
	}

	public BrisaniaPhotoItem(Context context) {
		super(context);
		mPhoto = new ImageView(context);
		mPhoto.setAdjustViewBounds(true);
		mPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams mPhotoRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPhotoRLP.addRule(CENTER_HORIZONTAL);
		addView(mPhoto, mPhotoRLP);
		setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(5));
	}
}
