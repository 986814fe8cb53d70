/*
 * Stand-in for the HListView library's AbsHListView (it.sephiroth.android.library.widget): the
 * list-wide settings and the scroll listener of a horizontal list. The drawing hints (cache
 * colour, scrolling cache, smooth scrollbar, selector) are kept but change nothing here.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private OnScrollListener onScrollListener;
	private int cacheColorHint;
	private boolean scrollingCacheEnabled = true;
	private boolean smoothScrollbarEnabled = true;
	private boolean stackFromRight;
	private int selectorResId;

	public AbsHListView(Context context) {
		super(context);
	}

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
		invokeOnScroll();
	}

	protected OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	/** Tells the scroll listener where the list stands now. */
	protected abstract void invokeOnScroll();

	public void setCacheColorHint(int color) {
		cacheColorHint = color;
	}

	public int getCacheColorHint() {
		return cacheColorHint;
	}

	public void setScrollingCacheEnabled(boolean enabled) {
		scrollingCacheEnabled = enabled;
	}

	public boolean isScrollingCacheEnabled() {
		return scrollingCacheEnabled;
	}

	public void setSmoothScrollbarEnabled(boolean enabled) {
		smoothScrollbarEnabled = enabled;
	}

	public boolean isSmoothScrollbarEnabled() {
		return smoothScrollbarEnabled;
	}

	/** With true, rows fill from the right edge and the list starts scrolled to its end. */
	public void setStackFromRight(boolean stackFromRight) {
		if (this.stackFromRight != stackFromRight) {
			this.stackFromRight = stackFromRight;
			requestLayout();
		}
	}

	public boolean isStackFromRight() {
		return stackFromRight;
	}

	public void setSelector(int resId) {
		selectorResId = resId;
	}

	public int getSelectorResId() {
		return selectorResId;
	}
}
