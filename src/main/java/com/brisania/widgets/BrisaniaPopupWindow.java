package com.brisania.widgets;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 依附于一个锚点 View 的弹出菜单。内容可在构造时给出，或由子类在 onCreate 中用 setContentView 设置；
 * 点击窗口外部或按返回键时关闭。
 */
public class BrisaniaPopupWindow {

	/** 弹出窗口所依附的 View */
	protected final View anchor;
	private final PopupWindow window;
	private View root;

	public BrisaniaPopupWindow(View anchor) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		// 点击外部关闭
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	public BrisaniaPopupWindow(View anchor, View content) {
		this(anchor);
		setContentView(content);
	}

	/**
	 * 子类在此创建内容；每次弹出前调用。
	 */
	protected void onCreate() {
	}

	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	private void preShow() {
		onCreate();
		if (root == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	/**
	 * 在锚点正下方弹出（下拉菜单）。
	 */
	public void showLikePopDownMenu() {
		preShow();
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.showAsDropDown(anchor);
	}

	/**
	 * 在锚点下方、与锚点左边对齐弹出权限选择菜单；下方空间不够时显示在锚点上方。
	 */
	public void showAuthortyPop() {
		preShow();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootHeight = root.getMeasuredHeight();
		int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
		int y = anchorRect.bottom;
		if (y + rootHeight > screenHeight && anchorRect.top - rootHeight >= 0) {
			y = anchorRect.top - rootHeight;
		}
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorRect.left, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
