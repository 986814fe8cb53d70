/*
 * Stand-in for DragSortListView (com.mobeta.android.dslv), a ListView whose rows can be dragged
 * to a new place. Here it is a plain ListView plus a simple drag: with dragging enabled and a
 * DropListener set, pressing a row for the long-press time and then moving the finger drags it,
 * and lifting the finger calls drop(from, to) with adapter positions (header views not counted).
 * The list does not animate the drag; the listener's adapter change shows the new order.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private boolean dragEnabled = true;
	private boolean dragging;
	private int dragFrom = INVALID_POSITION;
	private float downY;
	private final int touchSlop;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
		if (!enabled) {
			dragging = false;
		}
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (watchDrag(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (watchDrag(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows the gesture; true while a drag owns it. */
	private boolean watchDrag(MotionEvent ev) {
		if (!dragEnabled || dropListener == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			downY = ev.getY();
			dragFrom = toItem(pointToPosition((int) ev.getX(), (int) ev.getY()));
			return false;
		case MotionEvent.ACTION_MOVE:
			// Unlike the real list, which starts drags through its DragSortController, a drag here
			// needs a long press and then a move beyond the touch slop.
			if (!dragging && dragFrom != INVALID_POSITION && Math.abs(ev.getY() - downY) > touchSlop
					&& ev.getEventTime() - ev.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
				dragging = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return dragging;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				int to = dropTarget((int) ev.getX(), (int) ev.getY());
				int from = dragFrom;
				dragFrom = INVALID_POSITION;
				dropListener.drop(from, to);
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			boolean was = dragging;
			dragging = false;
			dragFrom = INVALID_POSITION;
			return was;
		default:
			return dragging;
		}
	}

	/** List position to adapter item position, or INVALID_POSITION for headers/footers. */
	private int toItem(int position) {
		if (position == INVALID_POSITION) {
			return INVALID_POSITION;
		}
		int item = position - getHeaderViewsCount();
		int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		return item >= 0 && item < items ? item : INVALID_POSITION;
	}

	/** The item under the finger, clamped to the first or last item when it is off the rows. */
	private int dropTarget(int x, int y) {
		int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		int position = pointToPosition(x, y);
		int item;
		if (position == INVALID_POSITION) {
			item = y < getHeight() / 2 ? 0 : items - 1;
		} else {
			item = position - getHeaderViewsCount();
		}
		return Math.max(0, Math.min(items - 1, item));
	}
}
