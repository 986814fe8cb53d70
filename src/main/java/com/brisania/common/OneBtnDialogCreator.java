/*
 * Builds a single-button dialog from the dialog_one_btn layout. createDialog inflates the views,
 * fills the texts and window attributes, wires the button, then returns the Dialog for the caller
 * to show. A press on the button calls the OnOkListener and then dismisses the dialog.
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

public class OneBtnDialogCreator implements View.OnClickListener {

	private Context context;
	private OnOkListener onOkListener;
	private View view;
	private TextView tvOk;
	private TextView tvDescription;
	private TextView tvTitle;

	private Dialog dialog;

	public interface OnOkListener {
		public void onOk();
	}

	/**
	 * Must run before setDescription, because it creates the views that method writes to. Calling
	 * it again replaces this instance's dialog and views.
	 */
	public Dialog createDialog(Context context, String title, String description, String ok, OnOkListener onOkListener) {
		this.context = context;
		this.onOkListener = onOkListener;

		initView();
		initData(title, description, ok);
		initEvent();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// A click that DoubleClickUtils reports as a fast repeat is ignored completely, so neither
		// the listener nor the dismiss runs.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_ok:
				onOkListener.onOk();
				break;
			default:
				break;
			}
			dialog.dismiss();

		}

	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_one_btn, null);

		tvOk = (TextView) view.findViewById(R.id.tv_ok);
		tvDescription = (TextView) view.findViewById(R.id.tv_description);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);

		dialog = new Dialog(context, R.style.Theme_DataSheet);
	}

	private void initData(String title, String description, String ok) {

		tvTitle.setText(title);
		tvDescription.setText(description);
		tvOk.setText(ok);

		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.2f;
		// 0x11 is the value of Gravity.CENTER, so the window is centred, and WRAP_CONTENT keeps it
		// sized to the layout.
		lp.gravity = 0x11;

		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
	}

	private void initEvent() {
		tvOk.setOnClickListener(this);
	}

	public void setDescription(String description) {
		if (description != null) {
			tvDescription.setText(description);
		}
	}
}
