/*
 * Builds one visitor cell: a round avatar, px2dim(30) square, centered on a white background, plus
 * a text view, each added to this RelativeLayout.
 */
package com.brisania.diarydetail.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.makeramen.RoundedImageView;

public class BrisaniaVisitorItem extends RelativeLayout {

	Context mContext;
	private RoundedImageView mCirclePhotoView;
	private TextView textView;

	


	public TextView getTextView() {
		return textView;
	}

	public RoundedImageView getmCirclePhotoView() {
		return mCirclePhotoView;
	}

	public BrisaniaVisitorItem(Context context) {
		super(context);
		mContext = context;
		mCirclePhotoView = new RoundedImageView(context);
		textView = new TextView(context);
		setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 0));





		mCirclePhotoView = new RoundedImageView(context);
		mCirclePhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mCirclePhotoView.mutateBackground(false);

		LayoutParams mCirclePhotoViewRlp = new LayoutParams(BrisaniaHelper.px2dim(30),BrisaniaHelper.px2dim(30));
		mCirclePhotoViewRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mCirclePhotoView, mCirclePhotoViewRlp);
		

		// The text view is added without params, so RelativeLayout gives it wrap-content size at
		// the top-left. Because it is added after the avatar, it draws over it.
		addView(textView);
		setPadding(BrisaniaHelper.px2dip(2), BrisaniaHelper.px2dip(5), BrisaniaHelper.px2dip(5),
				BrisaniaHelper.px2dip(5));

	}




}
