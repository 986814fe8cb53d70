/*
 * Builds a title-less dialog whose window is transparent and pinned near the top of the screen,
 * showing a rounded white panel with the baby list above the add row. The list height comes from
 * getListHeight, once in the constructor and again in changeListHeight, so the count passed each
 * time decides how many rows are visible.
 */
package com.brisania.timeline.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

/**
 * 记录页顶部的宝贝切换框：上面是宝贝列表（getmBabyList，由调用方设置适配器和点击事件），
 * 下面是“添加宝贝”一行（getBabyListItem）。列表高度随宝贝数变化（changeListHeight），最多显示
 * MAX_VISIBLE 行，再多时列表内滚动。视图在构造时创建，所以显示前即可使用各 getter。
 */
public class ChooseBaby extends Dialog {

	private static final int MAX_VISIBLE = 4;

	private final LinearLayout mainLayout;
	private final ListView mBabyList;
	private final TextView mBabyListItem;
	private final int rowHeight;

	public ListView getmBabyList() {
		return mBabyList;
	}

	public TextView getBabyListItem() {
		return mBabyListItem;
	}

	public ChooseBaby(Context context, int babyNum) {
		super(context);
		// Android needs window features requested before setContentView, which comes later in this
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rowHeight = BrisaniaHelper.px2dim(60);

		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#FFFFFF"));
		bg.setCornerRadius(BrisaniaHelper.px2dim(10));
		mainLayout.setBackgroundDrawable(bg);

		// 宝贝列表
		mBabyList = new ListView(context);
		mBabyList.setCacheColorHint(Color.TRANSPARENT);
		mBabyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mBabyList.setDivider(new ColorDrawable(Color.parseColor("#E0E0E0")));
		mBabyList.setDividerHeight(1);
		mainLayout.addView(mBabyList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getListHeight(babyNum)));

		// 添加宝贝
		mBabyListItem = new TextView(context);
		mBabyListItem.setText("+ 添加宝贝");
		mBabyListItem.setTextColor(Color.parseColor("#3399FE"));
		mBabyListItem.setTextSize(BrisaniaHelper.px2sp(25));
		mBabyListItem.setGravity(Gravity.CENTER);
		StateListDrawable itemBg = new StateListDrawable();
		// A StateListDrawable uses the first matching state, so the pressed color must come before
		// the empty catch-all state.
		itemBg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#AAE1F5")));
		itemBg.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		mBabyListItem.setBackgroundDrawable(itemBg);
		mainLayout.addView(mBabyListItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				rowHeight));

		setContentView(mainLayout);
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		// A transparent window background lets the panel's rounded corners show instead of a
		// square frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.y = BrisaniaHelper.px2dim(90);
		window.setAttributes(lp);
	}

	private int getListHeight(int babyNum) {
		// Rows are clamped to 0..MAX_VISIBLE; for babyNum 6, rows is 4 and the height is 4 *
		// rowHeight + 3, the extra pixels being the 1-pixel dividers between rows; for 0 or less
		// the list has height 0.
		int rows = Math.max(0, Math.min(babyNum, MAX_VISIBLE));
		return rows * rowHeight + Math.max(0, rows - 1);
	}

	/**
	 * 按宝贝数调整列表高度。
	 */
	public void changeListHeight(int babyNum) {
		// The cast holds because the list was added with LinearLayout.LayoutParams; setting them
		// back makes the list lay out again.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBabyList.getLayoutParams();
		lp.height = getListHeight(babyNum);
		mBabyList.setLayoutParams(lp);
	}
}
