package com.brisania.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 个人主页的宝贝横条：上方一个标题标签（setTopTab），下方一行可横向滚动的宝贝。
 */
public class HorizontalBabyScrollView extends LinearLayout {

	private final TextView mTopTab;
	private final HorizontalScrollView mScrollView;
	private final LinearLayout mBabyLayout;

	public HorizontalBabyScrollView(Context context) {
		this(context, null);
	}

	public HorizontalBabyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Density converts dp to pixels, e.g. 5dp at density 2.0 gives a 10px gap below the title.
		float density = getResources().getDisplayMetrics().density;

		mTopTab = new TextView(context);
		mTopTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mTopTab.setTextColor(Color.parseColor("#333333"));
		mTopTab.setPadding(0, 0, 0, (int) (5 * density));
		addView(mTopTab, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mScrollView = new HorizontalScrollView(context);
		// The row scrolls by dragging only, with no visible bar.
		mScrollView.setHorizontalScrollBarEnabled(false);
		mBabyLayout = new LinearLayout(context);
		mBabyLayout.setOrientation(HORIZONTAL);
		// The row wraps its content, so it can grow wider than the screen and the scroll view pans
		// across it.
		mScrollView.addView(mBabyLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTopTab(String text) {
		mTopTab.setText(text);
	}
}
