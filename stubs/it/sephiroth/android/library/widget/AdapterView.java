/*
 * Stand-in for the HListView library's AdapterView (it.sephiroth.android.library.widget): the
 * base of HListView, a ViewGroup whose rows come from an Adapter, with the item-click listener
 * the app sets. Positions count header views first, as in android.widget.AdapterView.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	public static final int INVALID_POSITION = -1;

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public AdapterView(Context context) {
		super(context);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract void setSelection(int position);

	/** Number of rows, header views included. */
	public abstract int getCount();

	public abstract Object getItemAtPosition(int position);

	public abstract long getItemIdAtPosition(int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public final OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	/** Calls the item-click listener; false when there is none. */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		// No click sound plays here, unlike android.widget.AdapterView; HListView's tap handling
		// plays it first.
		if (view != null) {
			view.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED);
		}
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
