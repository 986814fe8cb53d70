/*
 * Builds one photo pager page in code: a full-size ImageView that draws its picture centred at
 * natural size, with a ProgressBar spinner centred over it. Callers set the image and the spinner
 * state through the getters.
 */
package com.brisania.album.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class BrisaniaPagerItem extends RelativeLayout {

	private ImageView imageView;
	private ProgressBar progressBar;

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Like setProgressBar, this swaps only the field and leaves the child view added by the
	 * constructor in the layout.
	 */
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public BrisaniaPagerItem(Context context) {
		super(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		this.setGravity(Gravity.CENTER);

		imageView = new ImageView(this.getContext());
		// CENTER draws the picture unscaled, so a larger picture is cut off at the page edges and
		// a smaller one leaves a border.
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams mImageViewRLP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(imageView, mImageViewRLP);
		progressBar = new ProgressBar(this.getContext());
		RelativeLayout.LayoutParams mProgressBarRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mProgressBarRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The spinner is added after the image, so it is drawn on top of it.
		this.addView(progressBar,mProgressBarRLP);
	}

}
