/*
 * Builds a centred two-button confirmation dialog from the dialog_tow_btn layout. createDialog
 * fills the title, description and both button labels, sizes the window to its content and wires
 * both buttons to onClick. A press on either button calls that button's own listener and then
 * dismisses the dialog.
 */
package com.brisania.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;

public class TowBtnDialogCreator implements View.OnClickListener {

	private Context context;
	private OnLeftListener onLeftListener;
	private OnRightListener onRightListener;
	private View view;
	private TextView tvLeft;
	private TextView tvRight;
	private TextView tvDescription;
	private TextView tvTitle;

	private Dialog dialog;

	public interface OnLeftListener {
		public void onLeft();
	}

	public interface OnRightListener {
		public void onRight();
	}

	/**
	 * Both listeners are called without a null check, so pass a handler for each button even if it
	 * only needs the dialog closed.
	 */
	public Dialog createDialog(Context context, String title, String description, String left, String right,
			OnLeftListener onLeftListener, OnRightListener onRightListener) {
		this.context = context;
		this.onLeftListener = onLeftListener;
		this.onRightListener = onRightListener;

		initView();
		initData(title, description, left, right);
		initEvent();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// A press that DoubleClickUtils flags as a fast repeat is ignored entirely, with no
		// listener call and no dismiss.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_left:
				onLeftListener.onLeft();
				break;
			case R.id.tv_right:
				onRightListener.onRight();
				break;
			default:
				break;
			}
			dialog.dismiss();

		}

	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_tow_btn, null);

		tvLeft = (TextView) view.findViewById(R.id.tv_left);
		tvRight = (TextView) view.findViewById(R.id.tv_right);
		tvDescription = (TextView) view.findViewById(R.id.tv_description);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);

		dialog = new Dialog(context, R.style.Theme_DataSheet);
	}

	private void initData(String title, String description, String left, String right) {

		tvTitle.setText(title);
		tvDescription.setText(description);
		tvLeft.setText(left);
		tvRight.setText(right);

		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.2f;
		// 0x11 equals Gravity.CENTER. A dimAmount of 0.2 only lightly darkens what lies behind the
		// dialog, and an outside touch cancels it.
		lp.gravity = 0x11;

		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
	}

	private void initEvent() {
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
	}

	/**
	 * Only works after createDialog has created tvDescription. A null argument leaves the current
	 * text unchanged.
	 */
	public void setDescription(String description) {
		if (description != null) {
			tvDescription.setText(description);
		}
	}
}
