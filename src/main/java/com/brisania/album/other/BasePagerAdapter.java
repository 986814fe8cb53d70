/*
 * Base for pagers over a list of image URLs. It handles the count, page removal, page identity and
 * tracking of the front page, and subclasses such as UrlPagerAdapter build the pages in
 * instantiateItem. Listeners hear from setPrimaryItem only when the front position actually
 * changes.
 */
package com.brisania.album.other;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of image resources (URLs) that reports the page shown in front through
 * {@link OnItemChangeListener}.
 */
public class BasePagerAdapter extends PagerAdapter {

	protected final List<String> mResources;
	protected final Context mContext;
	/**
	 * Starts at -1, so the first front page is always reported, and getCurrentPosition returns -1
	 * until then.
	 */
	protected int mCurrentPosition = -1;
	protected OnItemChangeListener mOnItemChangeListener;

	public BasePagerAdapter() {
		// With this constructor both fields stay null; getCount then reports 0 pages.
		mResources = null;
		mContext = null;
	}

	public BasePagerAdapter(Context context, List<String> resources) {
		// A null list becomes empty; any other list is kept by reference.
		this.mResources = resources == null ? new ArrayList<String>() : resources;
		this.mContext = context;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager calls this on every layout pass; the listener only hears about real changes.
		if (mCurrentPosition == position) {
			return;
		}
		mCurrentPosition = position;
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(mCurrentPosition);
		}
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches its key only if the key is the view returned by instantiateItem.
		return view.equals(object);
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	public static interface OnItemChangeListener {
		public void onItemChange(int currentPosition);
	}
}
