/*
 * Builds, entirely in code, a vertical form with a date row on top and a picture area below,
 * exposing its child widgets through getters so the owning screen can set their text, images and
 * listeners. The constructor adds the date row first and the picture area second, which fixes
 * their order from top to bottom. Most sizes pass through BrisaniaHelper scaling, while a few are
 * raw pixel values.
 */
package com.brisania.popular.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

@Deprecated
public class BrisaniaMakeTimeflowView extends LinearLayout {

	private TextView mMemoEditText;
	private TextView mAddTextView;
	private Button mChooseDateButton;
	private ImageButton mImageButton;

	public TextView getmMemoEditText() {
		return mMemoEditText;
	}

	public TextView getmAddTextView() {
		return mAddTextView;
	}

	public Button getmChooseDateButton() {
		return mChooseDateButton;
	}

	public ImageButton getmImageButton() {
		return mImageButton;
	}

	public BrisaniaMakeTimeflowView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.TOP);
		addDateLayout(context);
		addPictureHolder(context);
	}

	/**
	 * Builds a horizontal row with a clock icon and a date button; the button gets no text here,
	 * so the owner must set it. The row's height is a scaled 60 and its width wraps its content.
	 */
	private void addDateLayout(Context context) {
		LinearLayout dateLayout = new LinearLayout(context);
		dateLayout.setGravity(Gravity.LEFT);
		dateLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView mClockImageView = new ImageView(context);
		mClockImageView.setImageResource(R.drawable.pic_clock_1);
		// This padding is 10 raw pixels, not scaled like the button's padding.
		mClockImageView.setPadding(10, 10, 10, 10);
		dateLayout.addView(mClockImageView);
		mChooseDateButton = new Button(context);
		mChooseDateButton.setTextColor(Color.parseColor("#000000"));
		mChooseDateButton.setGravity(Gravity.CENTER);
		// The alpha of 00 makes the background fully transparent, so only the button's text shows
		// over the row.
		mChooseDateButton.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		// Padding and text size pass through BrisaniaHelper scaling so the row follows the same
		// size rules as the rest of the screens.
		mChooseDateButton.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(2), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(2));
		mChooseDateButton.setTextSize(BrisaniaHelper.px2sp(22));
		// MATCH_PARENT lets the button take the rest of the row after the icon.
		LayoutParams mDateTextLLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dateLayout.addView(mChooseDateButton, mDateTextLLP);
		LayoutParams mDateLLP = new LayoutParams(LayoutParams.WRAP_CONTENT, BrisaniaHelper.px2dim(60));
		addView(dateLayout, mDateLLP);
	}

	@SuppressWarnings("unused")
	private void addMemoEdit(Context context) {
		LinearLayout memoLayout = new LinearLayout(context);
		memoLayout.setGravity(Gravity.LEFT);
		mMemoEditText = new TextView(getContext());
		mMemoEditText.setTextColor(Color.BLACK);
		mMemoEditText.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		mMemoEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mMemoEditText.setTextSize(BrisaniaHelper.px2sp(22));
		mMemoEditText.setHint("给照片添加一个描述吧~");
		mMemoEditText.setHintTextColor(Color.LTGRAY);
		LinearLayout.LayoutParams mMemoTextLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mMemoTextLLP.rightMargin = BrisaniaHelper.px2dim(15);
		mMemoTextLLP.leftMargin = BrisaniaHelper.px2dim(15);
		memoLayout.addView(mMemoEditText, mMemoTextLLP);
		LinearLayout.LayoutParams mMemoLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(memoLayout, mMemoLLP);
	}

	/**
	 * Stacks the "add" label and an image button at the top-left of a RelativeLayout. The button
	 * is added second, so it draws over the label, and its transparent background keeps the label
	 * visible until an image is set.
	 */
	private void addPictureHolder(Context context) {
		RelativeLayout pictureLayout = new RelativeLayout(context);
		pictureLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		pictureLayout.setBackgroundColor(Color.parseColor("#F7F7EC"));
		mAddTextView = new TextView(context);
		mAddTextView.setText("添加照片");
		mAddTextView.setTextSize(20);
		mAddTextView.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams addTextLLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A raw 170 pixels, unlike the scaled values around it.
		addTextLLP.topMargin = 170;
		// Starts the label a scaled 80 left of centre: on a 720-wide screen where px2dim(80)
		// returned 80, the margin would be 360 - 80 = 280.
		addTextLLP.leftMargin = BrisaniaHelper.screenWidth / 2 - BrisaniaHelper.px2dim(80);
		pictureLayout.addView(mAddTextView, addTextLLP);

		mImageButton = new ImageButton(context);
		mImageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageButton.setPadding(BrisaniaHelper.px2dim(20), 0, BrisaniaHelper.px2dim(20), 0);
		mImageButton.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		LinearLayout.LayoutParams mImageLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				BrisaniaHelper.px2dim(300));
		pictureLayout.addView(mImageButton, mImageLLP);

		// Added without params, so the vertical LinearLayout defaults apply: full width and
		// wrapped height, making the area as tall as the lower of the button and the label.
		addView(pictureLayout);
	}
}
