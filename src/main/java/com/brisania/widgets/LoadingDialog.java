package com.brisania.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner on a dark rounded box, with an optional message below it. Not cancelable by touching
 * outside; the back key still closes it.
 */
public class LoadingDialog extends ProgressDialog {

	private Context mContext;
	private CharSequence mMessageText;
	private TextView mMessage;

	public LoadingDialog(Context context) {
		super(context);
		mContext = context;
		// Only outside touches are blocked; back still cancels, as ProgressDialog is cancelable by
		// default.
		setCanceledOnTouchOutside(false);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view is built here, after super.onCreate, and replaces the stock
		// ProgressDialog layout.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 20dp of padding, e.g. 40px at density 2.0; the message sits padding / 2 below the
		// spinner.
		int padding = (int) (20 * mContext.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable shape = new GradientDrawable();
		// The radius is in pixels, not dp, so corners look smaller on dense screens.
		shape.setCornerRadius(8);
		shape.setColor(Color.parseColor("#333333"));
		// 200 of 255, so the dark box is about 78% opaque.
		shape.setAlpha(200);
		layout.setBackgroundDrawable(shape);

		ProgressBar progressBar = new ProgressBar(mContext);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mMessage = new TextView(mContext);
		mMessage.setTextColor(Color.parseColor("#FFFFFF"));
		mMessage.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams messageLP = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		messageLP.topMargin = padding / 2;
		layout.addView(mMessage, messageLP);
		// Applies any text passed to setMessage before the dialog was first shown.
		showMessage();

		setContentView(layout);
	}

	/**
	 * Text under the spinner; null or empty hides it.
	 */
	@Override
	public void setMessage(CharSequence message) {
		mMessageText = message;
		showMessage();
	}

	private void showMessage() {
		// Before onCreate the TextView does not exist yet; the text stays in mMessageText and is
		// applied in onCreate.
		if (mMessage == null) {
			return;
		}
		if (mMessageText == null || mMessageText.length() == 0) {
			mMessage.setVisibility(View.GONE);
		} else {
			mMessage.setText(mMessageText);
			mMessage.setVisibility(View.VISIBLE);
		}
	}
}
