/*
 * Stand-in for the HListView library's HListView (it.sephiroth.android.library.widget): a
 * horizontal list. It makes a row view for every header and every adapter item (reusing the old
 * row as convertView when the view type matches), lays them out left to right at the list's
 * height, scrolls sideways by drag or fling, reports taps on a row to the item-click listener,
 * and rebuilds its rows when the adapter's data change.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Every header and adapter item becomes a child view at once, unlike the library's HListView,
 * which like ListView keeps views only for the rows on screen and recycles them. Child index
 * therefore equals list position as long as getView never returns null, and tapAt, setSelection
 * and the visible-position methods rely on that.
 */
public class HListView extends AbsHListView {

	private final List<View> headerViews = new ArrayList<View>();
	private final List<Integer> rowTypes = new ArrayList<Integer>();
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillFromAdapter();
		}

		@Override
		public void onInvalidated() {
			fillFromAdapter();
		}
	};

	private final OverScroller scroller;
	private final int touchSlop;
	private final int minFling;
	private final int maxFling;
	private VelocityTracker velocityTracker;
	private float downX;
	private float lastX;
	private boolean dragging;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int pendingSelection = INVALID_POSITION;
	private boolean scrollToEnd;

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFling = configuration.getScaledMinimumFlingVelocity();
		maxFling = configuration.getScaledMaximumFlingVelocity();
		setHorizontalScrollBarEnabled(true);
		setWillNotDraw(false);
	}

	// ---- adapter and rows ----

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		fillFromAdapter();
	}

	public void addHeaderView(View view) {
		headerViews.add(view);
		fillFromAdapter();
	}

	public int getHeaderViewsCount() {
		return headerViews.size();
	}

	@Override
	public int getCount() {
		return headerViews.size() + (adapter == null ? 0 : adapter.getCount());
	}

	@Override
	public Object getItemAtPosition(int position) {
		int item = position - headerViews.size();
		return adapter == null || position < 0 || item < 0 || item >= adapter.getCount() ? null : adapter.getItem(item);
	}

	@Override
	public long getItemIdAtPosition(int position) {
		int item = position - headerViews.size();
		return adapter == null || position < 0 || item < 0 || item >= adapter.getCount() ? -1 : adapter.getItemId(item);
	}

	/** Makes the rows again: the headers, then one view per adapter item. */
	private void fillFromAdapter() {
		// Only rows past the headers are kept, so getView can get back the old child at the same
		// item index (child headers + i) when that row's view type is unchanged.
		int headers = headerViews.size();
		List<View> old = new ArrayList<View>();
		for (int i = headers; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		List<Integer> oldTypes = new ArrayList<Integer>(rowTypes);
		removeAllViews();
		rowTypes.clear();
		for (View header : headerViews) {
			addRow(header);
		}
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = adapter.getItemViewType(i);
			View convertView = null;
			if (i < old.size() && i < oldTypes.size() && oldTypes.get(i) == type && type >= 0) {
				convertView = old.get(i);
			}
			View row = adapter.getView(i, convertView, this);
			rowTypes.add(type);
			if (row != null) {
				addRow(row);
			}
		}
		if (isStackFromRight()) {
			scrollToEnd = true;
		}
		requestLayout();
		invalidate();
	}

	private void addRow(View row) {
		if (row.getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) row.getParent()).removeView(row);
		}
		LayoutParams params = row.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		addView(row, params);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	// ---- measure and layout ----

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams params = child.getLayoutParams();
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + verticalPadding, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int space = getWidth() - getPaddingLeft() - getPaddingRight();
		int content = contentWidth();
		if (isStackFromRight() && content < space) {
			left += space - content;
		}
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		if (pendingSelection != INVALID_POSITION && pendingSelection < getChildCount()) {
			scrollTo(getChildAt(pendingSelection).getLeft() - getPaddingLeft(), 0);
			pendingSelection = INVALID_POSITION;
		} else if (scrollToEnd) {
			scrollTo(maxScroll(), 0);
		} else {
			scrollTo(Math.min(getScrollX(), maxScroll()), 0);
		}
		scrollToEnd = false;
		invokeOnScroll();
	}

	private int contentWidth() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				width += getChildAt(i).getMeasuredWidth();
			}
		}
		return width;
	}

	private int maxScroll() {
		return Math.max(0, contentWidth() + getPaddingLeft() + getPaddingRight() - getWidth());
	}

	/** Scrolls so that the row at position (headers counted) is at the left edge. */
	@Override
	public void setSelection(int position) {
		if (position < 0) {
			return;
		}
		pendingSelection = position;
		requestLayout();
	}

	public int getFirstVisiblePosition() {
		int scrollX = getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getRight() > scrollX) {
				return i;
			}
		}
		return 0;
	}

	public int getLastVisiblePosition() {
		int right = getScrollX() + getWidth();
		int last = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getLeft() < right) {
				last = i;
			}
		}
		return last;
	}

	@Override
	protected void invokeOnScroll() {
		OnScrollListener listener = getOnScrollListener();
		// An empty list reports nothing (the app's listeners index their data by position).
		if (listener == null || getCount() == 0) {
			return;
		}
		int count = getChildCount();
		int first = count == 0 ? 0 : getFirstVisiblePosition();
		int visible = count == 0 ? 0 : Math.max(0, getLastVisiblePosition() - first + 1);
		listener.onScroll(this, first, visible, getCount());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		invokeOnScroll();
	}

	private void setScrollState(int state) {
		if (scrollState != state) {
			scrollState = state;
			if (getOnScrollListener() != null) {
				getOnScrollListener().onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return contentWidth() + getPaddingLeft() + getPaddingRight();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return getScrollX();
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return getWidth();
	}

	// ---- touch: drag, fling and taps ----

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			trackVelocity(ev, true);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev, false);
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			scroller.forceFinished(true);
			trackVelocity(ev, true);
			return true;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev, false);
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag(ev);
			}
			if (dragging) {
				int dx = (int) (lastX - ev.getX());
				lastX = ev.getX();
				scrollTo(Math.max(0, Math.min(maxScroll(), getScrollX() + dx)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			trackVelocity(ev, false);
			if (dragging) {
				dragging = false;
				velocityTracker.computeCurrentVelocity(1000, maxFling);
				int velocity = (int) velocityTracker.getXVelocity();
				if (Math.abs(velocity) > minFling && maxScroll() > 0) {
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
					postInvalidateOnAnimation();
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				tapAt(ev.getX());
			}
			releaseVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
			releaseVelocity();
			return true;
		default:
			return true;
		}
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		lastX = ev.getX();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	/**
	 * A tap only plays the click sound and calls the item-click listener; unlike the library, this
	 * stub has no long click, pressed state or selection highlight.
	 */
	private void tapAt(float x) {
		float contentX = x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && contentX >= child.getLeft() && contentX < child.getRight()) {
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				performItemClick(child, i, getItemIdAtPosition(i));
				return;
			}
		}
	}

	private void trackVelocity(MotionEvent ev, boolean reset) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else if (reset) {
			velocityTracker.clear();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}
}
