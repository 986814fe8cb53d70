/*
 * Builds a payment-choice dialog from the dialog_pay layout with three buttons (ali_pay_tv,
 * weixin_pay_tv, balance_pay_tv). createDialog inflates the views, sets a full-width centred
 * window and points all three buttons at onClick. onClick routes the press to the matching
 * listener method and then dismisses the dialog.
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

public class PayDialogCreater implements View.OnClickListener {

	private Context context;
	private OnPayListener onpayListener;
	private View view;
	/**
	 * Stays null unless setOnBalancePayListener is called, because createDialog does not take this
	 * handler.
	 */
	private OnBalancePayListener onBalancePayListener;
	private Dialog dialog;
	private TextView balancePayTv;
	private TextView alipayTv;
	private TextView weixinpayTv;

	public interface OnPayListener {
		public void onAlipayClick();

		public void onWeixinPayClick();
	}

	public interface OnBalancePayListener {
		public void onBalancePayClick();
	}

	public Dialog createDialog(Context context, OnPayListener onpayListener) {
		this.context = context;
		this.onpayListener = onpayListener;

		initView();
		initData();
		initEvent();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.ali_pay_tv:
				onpayListener.onAlipayClick();
				break;
			case R.id.weixin_pay_tv:
				onpayListener.onWeixinPayClick();
				break;
			case R.id.balance_pay_tv:
				onBalancePayListener.onBalancePayClick();
				break;

			default:
				break;
			}
			dialog.dismiss();
		}

	}

	private void initEvent() {
		balancePayTv.setOnClickListener(this);
		alipayTv.setOnClickListener(this);
		weixinpayTv.setOnClickListener(this);

	}

	private void initData() {
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = window.getAttributes();
		// Width fills the parent, unlike the one- and two-button dialogs. 0x11 is Gravity.CENTER.
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.2f;
		lp.gravity = 0x11;

		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);

	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
		balancePayTv = (TextView) view.findViewById(R.id.balance_pay_tv);
		alipayTv = (TextView) view.findViewById(R.id.ali_pay_tv);
		weixinpayTv = (TextView) view.findViewById(R.id.weixin_pay_tv);
		dialog = new Dialog(context, R.style.Theme_DataSheet);

	}

	/**
	 * Must be called after createDialog, since balancePayTv is only looked up in initView. It
	 * makes the balance option visible and supplies the handler the balance button calls.
	 */
	public void setOnBalancePayListener(OnBalancePayListener onBalancePayListener) {
		balancePayTv.setVisibility(View.VISIBLE);
		this.onBalancePayListener = onBalancePayListener;
	}

}
