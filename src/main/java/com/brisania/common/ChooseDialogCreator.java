/*
 * Builds the whole bottom sheet in code on each createDialog call: initView makes the three rows
 * and the Dialog, initData sets the texts and places the window, and initEvent routes all three
 * rows to the single onClick. The instance keeps the views and dialog of its last call, so
 * setTvOneToTitle acts on that dialog, and a new createDialog on the same instance replaces them.
 */
package com.brisania.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;

/**
 * Builds a bottom dialog with two choices and a cancel button. Each button calls its listener
 * method and then closes the dialog.
 */
public class ChooseDialogCreator implements View.OnClickListener {

	private Context context;
	private OnChooseListener onChooseListener;
	private LinearLayout view;
	private TextView tvOne;
	private TextView tvTow;
	private TextView tvCancel;

	/**
	 * Created in initView and read by initData and onClick, so both rely on initView having run
	 * first.
	 */
	private Dialog dialog;

	public interface OnChooseListener {
		public void onOneClick();

		public void onTowClick();

		public void onCancelClick();
	}

	/**
	 * The listener must be non-null; the click branches call it without a check.
	 */
	public Dialog createDialog(Context context, String one, String tow, OnChooseListener onChooseListener) {
		this.context = context;
		this.onChooseListener = onChooseListener;

		initView();
		initData(one, tow);
		initEvent();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// A click that DoubleClickUtils reports as too fast is dropped entirely, with no listener
		// call and no dismiss.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			if (v == tvOne) {
				onChooseListener.onOneClick();
			} else if (v == tvTow) {
				onChooseListener.onTowClick();
			} else if (v == tvCancel) {
				onChooseListener.onCancelClick();
			}
			// Runs after the listener call, so the listener still sees the dialog open.
			dialog.dismiss();
		}
	}

	/**
	 * Turns the first row into a title: grey, smaller and not clickable. Only valid after
	 * createDialog.
	 */
	public void setTvOneToTitle() {
		// Removing the listener cuts this row off from onClick, and the plain white background
		// replaces the pressed-state drawable, so the row no longer greys on touch.
		tvOne.setOnClickListener(null);
		tvOne.setClickable(false);
		tvOne.setBackgroundColor(Color.WHITE);
		tvOne.setTextColor(Color.parseColor("#999999"));
		tvOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	}

	private TextView createItem(int textColor) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tv.setTextColor(textColor);
		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(Color.parseColor("#E5E5E5"));
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches any state, and a StateListDrawable takes the first match, so
		// this entry must stay after the pressed one.
		bg.addState(new int[] {}, new ColorDrawable(Color.WHITE));
		tv.setBackgroundDrawable(bg);
		return tv;
	}

	private View createLine(int height) {
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#E0E0E0"));
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return line;
	}

	private void initView() {
		float density = context.getResources().getDisplayMetrics().density;
		// Rows are 50 dp high, which is 150 pixels at density 3.
		int itemHeight = (int) (50 * density);

		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.parseColor("#F2F2F2"));

		tvOne = createItem(Color.parseColor("#282828"));
		tvTow = createItem(Color.parseColor("#282828"));
		tvCancel = createItem(Color.parseColor("#666666"));
		tvCancel.setText("取消");

		view.addView(tvOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		// The thin divider is at least one pixel: density 3 gives (int) 3 / 2 = 1, and density 1.5
		// gives 1 / 2 = 0, which is raised to 1. The gap before the cancel row is 6 dp.
		view.addView(createLine(Math.max(1, (int) density / 2)));
		view.addView(tvTow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		view.addView(createLine((int) (6 * density)));
		view.addView(tvCancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));

		dialog = new Dialog(context, R.style.Theme_DataSheet);
	}

	private void initData(String one, String tow) {
		tvOne.setText(one);
		tvTow.setText(tow);

		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = window.getAttributes();
		// Full width at the bottom of the screen.
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.2f;
		lp.gravity = Gravity.BOTTOM;

		// Hands the changed attributes to the dialog so that full width, the 0.2 dim and bottom
		// gravity take effect.
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
	}

	private void initEvent() {
		tvOne.setOnClickListener(this);
		tvTow.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}
}
