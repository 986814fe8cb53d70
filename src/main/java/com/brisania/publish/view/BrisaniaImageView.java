/*
 * An ImageView that takes the width its parent's spec allows and then sets its height equal to
 * that width, whatever height spec it was given.
 */
package com.brisania.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 方形的 ImageView：高度跟随测得的宽度，用于相册网格中的图片格子。
 */
public class BrisaniaImageView extends ImageView {

	public BrisaniaImageView(Context context) {
		super(context);
	}

	public BrisaniaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrisaniaImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Must follow super.onMeasure, which fills getMeasuredWidth; a 300-pixel-wide grid cell
		// therefore measures 300 x 300.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
