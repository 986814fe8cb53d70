/*
 * A photo tile: a RelativeLayout holding a rounded, centre-cropped RoundedImageView, 80 converted
 * units square and centred, plus a TextView, with 5 units of padding on every side. Callers fill
 * the photo and text through the two getters.
 */
package com.brisania.temp;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.makeramen.RoundedImageView;

public class BrisaniaFamilyMembersItem  extends RelativeLayout{
	Context mContext;
	private RoundedImageView mCirclePhotoView;
	private TextView textView;
	public TextView getTextView() {
		return textView;
	}
	public RoundedImageView getmCirclePhotoView() {
		return mCirclePhotoView;
	}

	public BrisaniaFamilyMembersItem(Context context) {
		super(context);
		this.mContext = context;
		mCirclePhotoView = new RoundedImageView(context);
		textView = new TextView(context);
		mCirclePhotoView = new RoundedImageView(context);
		mCirclePhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mCirclePhotoView.setCornerRadius((float) 10);
		RelativeLayout.LayoutParams mCirclePhotoViewRlp = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dip(80),BrisaniaHelper.px2dip(80));
		mCirclePhotoViewRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mCirclePhotoView, mCirclePhotoViewRlp);
		// With no layout rules the TextView sits at the top-left corner. Because it is added after
		// the photo, it draws over the photo where the two overlap.
		addView(textView);
		setPadding(BrisaniaHelper.px2dip(5), BrisaniaHelper.px2dip(5), BrisaniaHelper.px2dip(5), BrisaniaHelper.px2dip(5));
	}

}
