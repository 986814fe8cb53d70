/*
 * Builds a white, round-cornered row with a name centered in it, a small avatar just left of that
 * name, and a full-width separator strip under the avatar. Each anchor gets a ViewIdGenerator id
 * before a later rule names it, and getters pass the name and avatar to outside code to fill.
 */
package com.brisania.loved.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

@SuppressWarnings("deprecation")
public class BrisaniaAddFamily extends RelativeLayout {

	public TextView getmWho() {
		return mWho;
	}


	public RoundedImageView getmUserCirclePhoto() {
		return mUserCirclePhoto;
	}

	public RoundedImageView getmBabyCirclePhoto() {
		return mBabyCirclePhoto;
	}

	private RelativeLayout.LayoutParams mWhoRLP;
	/**
	 * Created at field initialization, so it already exists when the constructor styles it and
	 * sets it as the row background.
	 */
	private final GradientDrawable shapeSel = new GradientDrawable();

	private Context mContext;

	private TextView mWho;

	// 记录用户头像
	private RoundedImageView mUserCirclePhoto;
	private RoundedImageView mBabyCirclePhoto;
	private RelativeLayout.LayoutParams mUserCirclePhotoRLP;

	@SuppressWarnings("deprecation")
	public BrisaniaAddFamily(Context context) {
		super(context);
		shapeSel.setCornerRadius(5);
		shapeSel.setColor(Color.parseColor("#FFFFFF"));
		setBackgroundDrawable(shapeSel);
		
		mContext = context;
		mWho = new TextView(context);

		mWhoRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT centers the name both ways in the row; the avatar is then placed
		// relative to the name rather than to a row edge.
		mWhoRLP.addRule(CENTER_IN_PARENT);
		mWhoRLP.leftMargin = BrisaniaHelper.px2dim(15);
		mWho.setTextSize(BrisaniaHelper.px2sp(25));
		mWho.setTextColor(Color.parseColor("#00C65E"));
		mWho.setId(ViewIdGenerator.getId());
		addView(mWho, mWhoRLP);

		mUserCirclePhoto = new RoundedImageView(context);
		mUserCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mUserCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(3));
		mUserCirclePhoto.mutateBackground(true);

		mUserCirclePhotoRLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dim(30), BrisaniaHelper.px2dim(30));
		mUserCirclePhotoRLP.addRule(CENTER_VERTICAL);
		// LEFT_OF on the name's id keeps the avatar px2dim(15) left of the centered text, wherever
		// the text's width puts its left edge.
		mUserCirclePhotoRLP.addRule(RelativeLayout.LEFT_OF, mWho.getId());
		mUserCirclePhotoRLP.rightMargin = BrisaniaHelper.px2dim(15);
		mUserCirclePhoto.setId(ViewIdGenerator.getId());
		addView(mUserCirclePhoto, mUserCirclePhotoRLP);
		GradientDrawable shapeDelete = new GradientDrawable();
		shapeDelete.setCornerRadius(5);
		shapeDelete.setColor(Color.parseColor("#D22424"));
		// 分隔线
		ImageView minImage = new ImageView(context);
		minImage.setBackgroundColor(getResources().getColor(
				R.color.rgb_240_240_240));
		// The strip is full width and px2dim(10) tall, and sits BELOW the avatar with a px2dim(50)
		// top margin, so its vertical position follows the avatar's.
		RelativeLayout.LayoutParams sptLineRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, BrisaniaHelper.px2dim(10));
		sptLineRLP.addRule(RelativeLayout.BELOW, mUserCirclePhoto.getId());
		sptLineRLP.topMargin = BrisaniaHelper.px2dim(50);
		addView(minImage, sptLineRLP);

		// Only the top padding uses px2dim(10); the sides and bottom pass px2dim(0).
		setPadding(BrisaniaHelper.px2dim(0), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(0), BrisaniaHelper.px2dim(0));
	}

}
