/*
 * Adds every row of a ListAdapter as a child of a vertical LinearLayout, so the rows take their
 * full height instead of scrolling. An observer registered on the adapter rebuilds all children
 * whenever the data changes or is invalidated.
 */
package com.brisania.diarydetail.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 日记详情里的评论列表：把适配器的每一行依次竖排加入（不自行滚动，放在外层列表的一行里）。
 * 适配器数据变化时重新生成。
 */
public class BrisaniaCommListItem extends LinearLayout {

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public BrisaniaCommListItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is detached first so that its later changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillRows();
	}

	private void fillRows() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Passing null as the recycled view makes the adapter build each row anew on every
			// rebuild.
			addView(mAdapter.getView(i, null, this),
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
