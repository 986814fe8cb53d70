/*
 * Builds a bottom sheet from the dialog_share layout with four share buttons and a set of optional
 * action rows (remove, delete, three care states, report, limits, cancel). createDialog inflates
 * the layout, finds every view, docks a full-width window at the bottom and registers this object
 * as click listener for all twelve buttons. Each optional row is made visible and given a handler
 * by its own setter, called after createDialog. onClick then routes a press to the matching
 * handler. Unlike the other dialog creators here, a click never dismisses the dialog.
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

public class ShareDialogCreator implements View.OnClickListener {

	private Context context;

	private View view;
	private TextView tvShareQQ;
	private TextView tvShareFriends;
	private TextView tvShareSina;
	private TextView tvShareWeChat;

	/**
	 * Required: the four share branches call it without a null check, unlike the optional handlers
	 * below.
	 */
	private OnShareListener onShareListener;

	private Dialog dialog;
	private TextView tvDelete;
	private TextView tvRemove;
	private TextView tvCareOn;
	private TextView tvCareOff;
	private TextView tvCareAwait;
	private TextView tvCancel;

	private OnReportListener onReportListener;

	private OnCareOnListener onCareOnListener;

	private OnCareAwaitListener onCareAwaitListener;

	private OnCareOffListener onCareOffListener;

	private OnDeleteListener onDeleteListener;

	private OnRemoveListener onRemoveListener;

	private OnCancelListener onCancelListener;

	/**
	 * A divider shown by every optional-row setter except setOnCancelListener.
	 */
	private View vLine;

	private TextView tvReport;

	private TextView tvLimits;

	private OnLimitsListener onLimitsListener;

	public interface OnShareListener {
		public void shareQQ();

		public void shareSina();

		public void shareFriends();

		public void shareWeChat();
	}

	public interface OnRemoveListener {
		public void onRemove();
	}

	public interface OnDeleteListener {
		public void onDelete();
	}

	public interface OnCareOffListener {
		public void onCareOff();
	}

	public interface OnCareAwaitListener {
		public void onCareAwait();
	}

	public interface OnCareOnListener {
		public void onCareOn();
	}
	

	public interface OnLimitsListener{
		public void onLimits();
	}

	public interface OnReportListener {
		public void onReport();
	}
	
	public interface OnCancelListener{
		public void onCancel();
	}

	/**
	 * Optional handlers are attached afterwards through their setters, because those setters touch
	 * views that only exist once initView has run.
	 */
	public Dialog createDialog(Context context, OnShareListener onShareListener) {
		this.context = context;
		this.onShareListener = onShareListener;

		initView();
		initDataSet();
		initEvent();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// A fast repeated click, as judged by DoubleClickUtils, is dropped. The dialog stays open
		// after any click, so closing it is left to a handler, the caller or a touch outside.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_share_qq:
				onShareListener.shareQQ();
				break;
			case R.id.tv_share_friends:
				onShareListener.shareFriends();
				break;
			case R.id.tv_share_we_chat:
				onShareListener.shareWeChat();
				break;
			case R.id.tv_share_sina:
				onShareListener.shareSina();
				break;
			case R.id.tv_remove:
				// Optional rows are checked for null, so a tap on a row whose setter was never
				// called does nothing.
				if (onRemoveListener != null) {
					onRemoveListener.onRemove();
				}
				break;
			case R.id.tv_delete:
				if (onDeleteListener != null) {
					onDeleteListener.onDelete();
				}
				break;
			case R.id.tv_care_await:
				if (onCareAwaitListener != null) {
					onCareAwaitListener.onCareAwait();
				}
				break;
			case R.id.tv_care_on:
				if (onCareOnListener != null) {
					onCareOnListener.onCareOn();
				}
				break;
			case R.id.tv_care_off:
				if (onCareOffListener != null) {
					onCareOffListener.onCareOff();
				}
				break;
			case R.id.tv_report:
				if (onReportListener != null) {
					onReportListener.onReport();
				}
				break;
			case R.id.tv_limits:
				if (onLimitsListener != null) {
					onLimitsListener.onLimits();
				}
				break;
			// The cancel branch only calls its handler, and like the rest it leaves the dialog
			// open.
			case R.id.cancel_tv:
				if (onCancelListener != null) {
					onCancelListener.onCancel();
				}
			default:
				break;
			}
		}

	}

	/**
	 * Each of these setters also shows vLine, so calling any one of them reveals the divider.
	 */
	public void setOnReportListener(OnReportListener onReportListener) {
		tvReport.setVisibility(View.VISIBLE);
		vLine.setVisibility(View.VISIBLE);
		this.onReportListener = onReportListener;
	}

	public void setOnCareOnListener(OnCareOnListener onCareOnListener) {
		tvCareOn.setVisibility(View.VISIBLE);
		vLine.setVisibility(View.VISIBLE);
		this.onCareOnListener = onCareOnListener;
	}

	public void setOnCareAwaitListener(OnCareAwaitListener onCareAwaitListener) {
		tvCareAwait.setVisibility(View.VISIBLE);
		vLine.setVisibility(View.VISIBLE);
		this.onCareAwaitListener = onCareAwaitListener;
	}

	public void setOnCareOffListener(OnCareOffListener onCareOffListener) {
		tvCareOff.setVisibility(View.VISIBLE);
		vLine.setVisibility(View.VISIBLE);
		this.onCareOffListener = onCareOffListener;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		tvDelete.setVisibility(View.VISIBLE);
		vLine.setVisibility(View.VISIBLE);
		this.onDeleteListener = onDeleteListener;
	}

	public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
		tvRemove.setVisibility(View.VISIBLE);
		vLine.setVisibility(View.VISIBLE);
		this.onRemoveListener = onRemoveListener;
	}
	public void setOnLimitsListener(OnLimitsListener onLimitsListener) {
		tvLimits.setVisibility(View.VISIBLE);
		vLine.setVisibility(View.VISIBLE);
		this.onLimitsListener = onLimitsListener;
	}
	
	/**
	 * Shows the cancel row but leaves vLine as it is.
	 */
	public void setOnCancelListener(OnCancelListener onCancelListener) {
		tvCancel.setVisibility(View.VISIBLE);
		this.onCancelListener = onCancelListener;
	}

	private void initEvent() {
		tvShareQQ.setOnClickListener(this);
		tvShareFriends.setOnClickListener(this);
		tvShareWeChat.setOnClickListener(this);
		tvShareSina.setOnClickListener(this);
		tvCareOff.setOnClickListener(this);
		tvCareAwait.setOnClickListener(this);
		tvCareOn.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		tvRemove.setOnClickListener(this);
		tvReport.setOnClickListener(this);
		tvLimits.setOnClickListener(this);
		tvCancel.setOnClickListener(this);

	}

	private void initDataSet() {
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.2f;
		// 0x50 is Gravity.BOTTOM, so with MATCH_PARENT width the sheet spans the bottom of the
		// screen. setCanceledOnTouchOutside lets an outside touch close it.
		lp.gravity = 0x50;

		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);

	}

	/**
	 * Exposes the care-on row so a caller can change its text or look after createDialog.
	 */
	public TextView getTvCareOn() {
		return tvCareOn;
	}

	/**
	 * Finds every row in the one inflated view. initEvent and all the setters depend on these
	 * fields, so this must run first.
	 */
	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		tvShareQQ = (TextView) view.findViewById(R.id.tv_share_qq);
		tvShareFriends = (TextView) view.findViewById(R.id.tv_share_friends);
		tvShareSina = (TextView) view.findViewById(R.id.tv_share_sina);
		tvShareWeChat = (TextView) view.findViewById(R.id.tv_share_we_chat);
		vLine = view.findViewById(R.id.v_line);
		tvDelete = (TextView) view.findViewById(R.id.tv_delete);
		tvRemove = (TextView) view.findViewById(R.id.tv_remove);
		tvCareOff = (TextView) view.findViewById(R.id.tv_care_off);
		tvCareAwait = (TextView) view.findViewById(R.id.tv_care_await);
		tvCareOn = (TextView) view.findViewById(R.id.tv_care_on);
		tvReport = (TextView) view.findViewById(R.id.tv_report);
		tvLimits = (TextView) view.findViewById(R.id.tv_limits);
		tvCancel = (TextView) view.findViewById(R.id.cancel_tv);
		dialog = new Dialog(context, R.style.Theme_DataSheet);

	}
}
