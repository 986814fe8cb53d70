/*
 * Builds one timeline row as a horizontal LinearLayout with four parts, added left to right: a
 * date badge (month over day, year below), a vertical bar with a dot, a fixed-size picture holder,
 * and bold content text. Top gravity aligns the parts to the row's top, and the bar column
 * stretches to the row's height. The getters return the text and image views so a caller can set
 * the date, picture and text of each row.
 */
package com.brisania.event.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

public class EventItemLL  extends LinearLayout {

	private TextView mMonth;
	private TextView mDay;
	private TextView mYear;
	private TextView mContent;
	private ImageView mImageView;
	private LinearLayout pictureLayout;

	public LinearLayout getPictureLayout() {
		return pictureLayout;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public TextView getMonth() {
		return mMonth;
	}

	public TextView getDay() {
		return mDay;
	}

	public TextView getYear() {
		return mYear;
	}

	public TextView getContent() {
		return mContent;
	}

	public EventItemLL(Context context) {
		super(context);
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.TOP);
		this.setPadding(BrisaniaHelper.px2dim(15), 0, BrisaniaHelper.px2dim(15), 0);
		// Each helper appends to this row, so the order of these calls sets the left-to-right
		// order of the parts.
		addDateLayout(context);
		addVerticalBar(context);
		addPictureHolder(context);
		addContentTextLayout(context);
	}

	private void addDateLayout(Context context) {
		LinearLayout dateLayout = new LinearLayout(context);
		dateLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		dateLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout dateBg = new LinearLayout(context);
		dateBg.setOrientation(LinearLayout.VERTICAL);
		dateBg.setGravity(Gravity.CENTER_HORIZONTAL);

		mMonth = new TextView(context);
		mMonth.setGravity(Gravity.CENTER);
		mMonth.setTextColor(Color.parseColor("#FFFFFF"));

		mMonth.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(2), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(2));
		mMonth.setBackgroundDrawable(BrisaniaHelper.BrisaniaSimpleRadiiShape(
				"#5FA863", BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(5), 0, 0));
		mMonth.setTextSize(BrisaniaHelper.px2sp(18));

		mDay = new TextView(context);
		mDay.setGravity(Gravity.CENTER);
		mDay.setTextColor(Color.parseColor("#5FA863"));
		// The corner arguments are the reverse of mMonth's (0, 0, 5, 5 against 5, 5, 0, 0). This
		// shape also adds a 2-wide stroke in the month's green, so the two backgrounds are built
		// as a matched pair.
		mDay.setBackgroundDrawable(BrisaniaHelper
				.BrisaniaSimpleRadiiShapeStroke("#FFFFFF", 0, 0, BrisaniaHelper.px2dim(5),
						BrisaniaHelper.px2dim(5), "#5FA863", BrisaniaHelper.px2dim(2)));
		mDay.setTextSize(BrisaniaHelper.px2sp(35));

		// MATCH_PARENT widths inside the wrap-content dateBg make LinearLayout give month and day
		// the same width, equal to the wider of the two.
		LinearLayout.LayoutParams mMonthLLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dateBg.addView(mMonth, mMonthLLP);

		LinearLayout.LayoutParams mDayLLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dateBg.addView(mDay, mDayLLP);

		LinearLayout.LayoutParams dateBgLLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dateLayout.addView(dateBg, dateBgLLP);

		LinearLayout.LayoutParams dateLayoutLLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dateLayoutLLP.setMargins(16, 16, 0, 0);
		this.addView(dateLayout, dateLayoutLLP);

		mYear = new TextView(context);
		mYear.setTextSize(BrisaniaHelper.px2sp(22));
		mYear.setTextColor(Color.parseColor("#333333"));

		LinearLayout.LayoutParams mYearLLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mYearLLP.setMargins(0, BrisaniaHelper.px2dim(5), 0, 0);
		// The year is added to dateLayout after dateBg, so it sits under the badge, and
		// dateLayout's CENTER_HORIZONTAL centres both.
		dateLayout.addView(mYear, mYearLLP);
	}

	private void addVerticalBar(Context context) {
		RelativeLayout verticalBar = new RelativeLayout(context);
		LinearLayout.LayoutParams verticalBarLLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		verticalBarLLP.setMargins(5, 0, 10, 0);

		ImageView bar = new ImageView(context);
		bar.setBackgroundResource(R.drawable.r2_event_vertical_bar);
		RelativeLayout.LayoutParams lp_bar = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp_bar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		verticalBar.addView(bar, lp_bar);

		TextView dot = new TextView(context);
		// The radius argument of 5 is half of the 10 by 10 size given to the dot below.
		dot.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#5FA863", BrisaniaHelper.px2dim(5)));

		RelativeLayout.LayoutParams dotLLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		// The dot has only a top margin and no horizontal rule, so it sits at the left of the bar
		// column while the bar image is centred.
		dotLLP.topMargin = BrisaniaHelper.px2dim(20);
		verticalBar.addView(dot, dotLLP);

		this.addView(verticalBar, verticalBarLLP);
	}

	/**
	 * Public, unlike the other builders. Each call appends another holder to the row and repoints
	 * pictureLayout and mImageView at the newest one.
	 */
	public void addPictureHolder(Context context) {
		pictureLayout = new LinearLayout(context);
		pictureLayout.setGravity(Gravity.CENTER);
		pictureLayout.setBackgroundResource(R.drawable.event_picture_hold);
		pictureLayout.setPadding(16, 12, 10, 12);
		mImageView = new ImageView(context);
		mImageView.setFocusable(false);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		LinearLayout.LayoutParams mImageViewLLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pictureLayout.addView(mImageView, mImageViewLLP);

		LinearLayout.LayoutParams pictureLayoutLLP = new LinearLayout.LayoutParams(
				BrisaniaHelper.px2dim(150), BrisaniaHelper.px2dim(150));
		pictureLayoutLLP.setMargins(0, BrisaniaHelper.px2dim(10), 0, 0);
		this.addView(pictureLayout, pictureLayoutLLP);
	}

	private void addContentTextLayout(Context context) {
		mContent = new TextView(context);
		mContent.setTextSize(BrisaniaHelper.px2sp(22));
		mContent.setTextColor(Color.parseColor("#202020"));
		// Fake bold sets a flag on this TextView's own Paint, which thickens the strokes without
		// changing the typeface.
		mContent.getPaint().setFakeBoldText(true);

		LinearLayout.LayoutParams mContentLLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mContentLLP.setMargins(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), 0, 0);

		this.addView(mContent, mContentLLP);
	}
}
