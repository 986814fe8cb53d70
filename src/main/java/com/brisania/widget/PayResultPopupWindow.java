/*
 * Builds its whole view tree in code: a 48dp white top bar with two blue text buttons around the
 * title, and below it a vertical body holding the result line, a grey tip and two 44dp rounded
 * buttons. The constructor builds these views before setFlag fills them, and setFlag can be called
 * again later to switch the result. All four clickable views share this object as their
 * OnClickListener, and onClick tells them apart by reference.
 */
package com.brisania.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 全屏的支付结果页：顶部栏左侧“返回”、右侧“完成”，中间显示支付成功或失败；
 * 失败时可“重新支付”，两种结果都可“查看订单”。点击任一按钮先关闭弹窗再回调 OnResultListener。
 */
public class PayResultPopupWindow extends PopupWindow implements View.OnClickListener {

	public interface OnResultListener {
		public void topRightClick();

		public void topLeftClick();

		public void repayClick();

		public void OrderClick();
	}

	private final Context context;
	/**
	 * Read once so dp() can convert without looking up resources each time.
	 */
	private final float density;
	private OnResultListener onResultListener;
	private TextView tvTopLeft;
	private TextView tvTopRight;
	private TextView tvResult;
	private TextView tvTips;
	private TextView tvRepay;
	private TextView tvOrder;

	public PayResultPopupWindow(Context context, boolean resultFlag) {
		super(context);
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
		// createView must run before setFlag at the end of the constructor, since setFlag writes
		// into the views it creates.
		setContentView(createView());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));
		// Focusable so the popup takes key input; with MATCH_PARENT size there is no outside area
		// left to touch.
		setFocusable(true);
		setOutsideTouchable(false);
		setFlag(resultFlag);
	}

	private int dp(float value) {
		// Truncates rather than rounds: at density 1.5, dp(15) is 22, not 23.
		return (int) (value * density);
	}

	private View createView() {
		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundColor(Color.parseColor("#F2F2F2"));

		// 顶部栏
		RelativeLayout top = new RelativeLayout(context);
		// The id lets the body be placed BELOW the bar.
		top.setId(View.generateViewId());
		top.setBackgroundColor(Color.WHITE);
		tvTopLeft = createTopText("返回");
		RelativeLayout.LayoutParams leftRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		leftRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		top.addView(tvTopLeft, leftRLP);
		TextView tvTitle = createTopText("支付结果");
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setTextColor(Color.parseColor("#282828"));
		RelativeLayout.LayoutParams titleRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		titleRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		top.addView(tvTitle, titleRLP);
		tvTopRight = createTopText("完成");
		RelativeLayout.LayoutParams rightRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rightRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		top.addView(tvTopRight, rightRLP);
		// The bar is a fixed 48dp; its children use MATCH_PARENT height, so their whole height is
		// clickable.
		root.addView(top, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp(48)));

		// 结果和按钮
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setGravity(Gravity.CENTER_HORIZONTAL);
		body.setPadding(dp(30), dp(50), dp(30), 0);
		tvResult = new TextView(context);
		tvResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		tvResult.setGravity(Gravity.CENTER);
		body.addView(tvResult);
		tvTips = new TextView(context);
		tvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvTips.setTextColor(Color.parseColor("#999999"));
		tvTips.setGravity(Gravity.CENTER);
		// The 40dp bottom padding is the gap between the tip and the first visible button.
		tvTips.setPadding(0, dp(10), 0, dp(40));
		body.addView(tvTips);
		tvRepay = createButton("重新支付", "#3399FE", Color.WHITE);
		LinearLayout.LayoutParams repayLLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(44));
		// This margin belongs to the repay button, so when it is GONE the order button moves up
		// directly below the tip.
		repayLLP.bottomMargin = dp(15);
		body.addView(tvRepay, repayLLP);
		tvOrder = createButton("查看订单", "#FFFFFF", Color.parseColor("#3399FE"));
		body.addView(tvOrder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)));
		RelativeLayout.LayoutParams bodyRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bodyRLP.addRule(RelativeLayout.BELOW, top.getId());
		root.addView(body, bodyRLP);

		tvTopLeft.setOnClickListener(this);
		tvTopRight.setOnClickListener(this);
		tvRepay.setOnClickListener(this);
		tvOrder.setOnClickListener(this);
		return root;
	}

	private TextView createTopText(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.parseColor("#3399FE"));
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(dp(15), 0, dp(15), 0);
		return tv;
	}

	private TextView createButton(String text, String bgColor, int textColor) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(textColor);
		tv.setGravity(Gravity.CENTER);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor(bgColor));
		bg.setCornerRadius(dp(5));
		// At least 1px: at density 0.75, dp(1) is 0 and the stroke would vanish; the blue border
		// blends into the repay button's blue fill and outlines the white order button.
		bg.setStroke(Math.max(1, dp(1)), Color.parseColor("#3399FE"));
		tv.setBackgroundDrawable(bg);
		return tv;
	}

	/**
	 * 设置支付结果：true 为成功，false 为失败（显示“重新支付”）。
	 */
	public void setFlag(boolean resultFlag) {
		if (resultFlag) {
			tvResult.setText("支付成功");
			tvResult.setTextColor(Color.parseColor("#3BB44A"));
			tvTips.setText("您的订单已支付成功");
			// GONE frees the button's space, so the layout closes up; the failure branch makes it
			// visible again.
			tvRepay.setVisibility(View.GONE);
		} else {
			tvResult.setText("支付失败");
			tvResult.setTextColor(Color.parseColor("#FF3B30"));
			tvTips.setText("订单未支付成功，您可以重新支付");
			tvRepay.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏顶部栏右侧的“完成” */
	public void hideTopRight() {
		// INVISIBLE keeps its space, and an invisible view gets no clicks, so onClick can no
		// longer see it.
		tvTopRight.setVisibility(View.INVISIBLE);
	}

	public void setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	/** 以 parent 所在窗口为准全屏显示 */
	public void showPopWindow(View parent) {
		// Only shows when not already on screen, so repeated calls do nothing.
		if (!isShowing()) {
			// Offset 0,0 from the top-left of parent's window; with MATCH_PARENT size the popup
			// covers that whole window.
			showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// With no listener a click still closes the popup.
		if (onResultListener == null) {
			return;
		}
		// Compared by reference against the views createView stored.
		if (v == tvTopLeft) {
			onResultListener.topLeftClick();
		} else if (v == tvTopRight) {
			onResultListener.topRightClick();
		} else if (v == tvRepay) {
			onResultListener.repayClick();
		} else if (v == tvOrder) {
			onResultListener.OrderClick();
		}
	}
}
