package com.brisania.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 从底部弹出的分享面板：QQ、微信、朋友圈、新浪微博和取消。点击后先关闭面板再回调 OnShareListener；
 * 点击面板外的半透明区域等同于取消。
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	public interface OnShareListener {
		public void shareQQ();

		public void shareWeChat();

		public void shareFriends();

		public void shareSina();

		public void onCancel();
	}

	private final Context context;
	private final float density;
	private OnShareListener onShareListener;
	private LinearLayout panel;
	private TextView tvQQ;
	private TextView tvWeChat;
	private TextView tvFriends;
	private TextView tvSina;
	private TextView tvCancel;

	public SharePopupWindow(Context context) {
		super(context);
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
		setContentView(createView());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(android.R.style.Animation_InputMethod);
	}

	private int dp(float value) {
		return (int) (value * density);
	}

	private View createView() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.BOTTOM);
		// 点击面板以外区域视为取消
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < panel.getTop()) {
					cancel();
				}
				return true;
			}
		});

		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.parseColor("#F2F2F2"));
		panel.setClickable(true);

		TextView tvTitle = new TextView(context);
		tvTitle.setText("分享到");
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvTitle.setTextColor(Color.parseColor("#666666"));
		tvTitle.setGravity(Gravity.CENTER);
		panel.addView(tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(dp(10), dp(5), dp(10), dp(15));
		tvQQ = addTarget(row, "QQ", "#12B7F5");
		tvWeChat = addTarget(row, "微信", "#3BB44A");
		tvFriends = addTarget(row, "朋友圈", "#65C24B");
		tvSina = addTarget(row, "新浪微博", "#E6162D");
		panel.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		tvCancel = new TextView(context);
		tvCancel.setText("取消");
		tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tvCancel.setTextColor(Color.parseColor("#282828"));
		tvCancel.setGravity(Gravity.CENTER);
		tvCancel.setBackgroundColor(Color.WHITE);
		tvCancel.setOnClickListener(this);
		panel.addView(tvCancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));

		root.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	/** 一个分享目标：圆形色块加名称 */
	private TextView addTarget(LinearLayout row, String name, String color) {
		TextView tv = new TextView(context);
		tv.setText(name);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setGravity(Gravity.CENTER);
		GradientDrawable icon = new GradientDrawable();
		icon.setShape(GradientDrawable.OVAL);
		icon.setColor(Color.parseColor(color));
		icon.setSize(dp(48), dp(48));
		tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		tv.setCompoundDrawablePadding(dp(6));
		tv.setOnClickListener(this);
		row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	public void setOnShareListener(OnShareListener onShareListener) {
		this.onShareListener = onShareListener;
	}

	/** 在 parent 所在窗口的底部弹出 */
	public void showPopWindow(View parent) {
		if (!isShowing()) {
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	private void cancel() {
		dismiss();
		if (onShareListener != null) {
			onShareListener.onCancel();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tvCancel) {
			cancel();
			return;
		}
		dismiss();
		if (onShareListener == null) {
			return;
		}
		if (v == tvQQ) {
			onShareListener.shareQQ();
		} else if (v == tvWeChat) {
			onShareListener.shareWeChat();
		} else if (v == tvFriends) {
			onShareListener.shareFriends();
		} else if (v == tvSina) {
			onShareListener.shareSina();
		}
	}
}
