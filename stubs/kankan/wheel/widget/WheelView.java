/*
 * Stand-in for the android-wheel library's WheelView (kankan.wheel.widget), a picker wheel. Here
 * it is a vertical column that shows every item of its adapter as a row; the current item is
 * shown dark and large, the others grey, and tapping a row makes it the current item.
 * setVisibleItems caps how many rows tall the view is (rows beyond that scroll out of sight).
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends ScrollView {

	private static final int ROW_DP = 40;

	private final LinearLayout rows;
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Takes only ArrayWheelAdapter here; the library's WheelView takes any WheelViewAdapter.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		adapter = viewAdapter;
		currentItem = 0;
		rows.removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int rowHeight = rowHeight();
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView row = new TextView(getContext());
			row.setGravity(Gravity.CENTER);
			row.setText(adapter.getItemText(i));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
		}
		showCurrent();
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (index < 0 || index >= count) {
			return;
		}
		currentItem = index;
		showCurrent();
	}

	private void showCurrent() {
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView row = (TextView) rows.getChildAt(i);
			boolean current = i == currentItem;
			row.setTextColor(current ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? 20 : 16);
		}
		if (rows.getChildCount() > 0) {
			smoothScrollTo(0, Math.max(0, currentItem - visibleItems / 2) * rowHeight());
		}
	}

	private int rowHeight() {
		return (int) (ROW_DP * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int max = visibleItems * rowHeight();
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode == MeasureSpec.UNSPECIFIED || (mode == MeasureSpec.AT_MOST && MeasureSpec.getSize(heightMeasureSpec) > max)) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
