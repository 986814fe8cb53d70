package com.brisania.other.recyclingadapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter that hands its subclass a recycled page, the way a list adapter's getView gets a
 * convertView. Pages removed by the pager are kept per view type and passed back in for the next
 * page of that type.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	/**
	 * Returned by getItemViewType for pages that must never be recycled.
	 */
	static final int IGNORE_ITEM_VIEW_TYPE = -1;

	private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();

	public RecyclingPagerAdapter() {
		super();
	}

	@Override
	public void notifyDataSetChanged() {
		// Pages built for the old data are dropped so they are not handed back with stale content.
		scrapViews.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int viewType = getItemViewType(position);
		View view = null;
		if (viewType != IGNORE_ITEM_VIEW_TYPE) {
			ArrayList<View> scraps = scrapViews.get(viewType);
			if (scraps != null && !scraps.isEmpty()) {
				// Reuses the most recently scrapped page of this type. getView must return a
				// non-null view because it is added to the container.
				view = scraps.remove(scraps.size() - 1);
			}
		}
		view = getView(position, view, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// The type is looked up from position at removal time, so getItemViewType must give the
		// same type for a position until the data changes.
		int viewType = getItemViewType(position);
		if (viewType != IGNORE_ITEM_VIEW_TYPE) {
			ArrayList<View> scraps = scrapViews.get(viewType);
			if (scraps == null) {
				scraps = new ArrayList<View>();
				scrapViews.put(viewType, scraps);
			}
			scraps.add(view);
		}
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, so identity comparison is enough.
		return view == object;
	}

	/**
	 * Number of different page types; getItemViewType returns values from 0 to this minus one.
	 */
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Type of the page at position. Pages of the same type are recycled for one another;
	 * IGNORE_ITEM_VIEW_TYPE turns recycling off for a page.
	 */
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public abstract int getCount();

	/**
	 * Builds or rebinds the page at position; convertView is a recycled page of the same type or
	 * null.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);
}
