/*
 * Drop-down adapter with a filter. mAllList holds every entry and mShowList the entries currently
 * shown. The Filter computes matches in performFiltering and swaps them into mShowList in
 * publishResults, after which getCount and getView read only mShowList.
 */
package com.brisania.auth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Drop-down of the account field: the typed text completed with each common mail suffix. The
 * filter keeps the entries that start with what is typed, ignoring case.
 */
public class AutoCompleteTextAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	/**
	 * The filter only reads this list; it is never changed here.
	 */
	private ArrayList<String> mAllList;
	private ArrayList<String> mShowList;
	private Filter mFilter;

	public AutoCompleteTextAdapter(Context context, ArrayList<String> list) {
		this.mContext = context;
		this.mAllList = list == null ? new ArrayList<String>() : list;
		// A separate copy, so replacing or narrowing the shown entries never touches mAllList.
		this.mShowList = new ArrayList<String>(mAllList);
	}

	@Override
	public int getCount() {
		return mShowList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShowList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvItem;
		if (convertView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			int pad = (int) (10 * density + 0.5f);
			tvItem = new TextView(mContext);
			tvItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			tvItem.setGravity(Gravity.CENTER_VERTICAL);
			tvItem.setPadding(pad, pad, pad, pad);
			tvItem.setSingleLine(true);
			tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tvItem.setTextColor(Color.parseColor("#333333"));
			tvItem.setBackgroundColor(Color.WHITE);
			convertView = tvItem;
		} else {
			tvItem = (TextView) convertView;
		}
		tvItem.setText(mShowList.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and then reused for every later filter call.
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					ArrayList<String> matched = new ArrayList<String>();
					// A null constraint becomes the empty prefix, which every non-null entry
					// matches. With the constraint "AB", the prefix is "ab", and "abc@x" matches
					// while "xab@x" does not.
					String prefix = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
					for (String item : mAllList) {
						// Null entries are skipped and never shown.
						if (item != null && item.toLowerCase(Locale.getDefault()).startsWith(prefix)) {
							matched.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matched;
					results.count = matched.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mShowList = results.values == null ? new ArrayList<String>()
							: (ArrayList<String>) results.values;
					// No matches means the data is invalidated instead of changed, which tells
					// observers there is nothing valid to show.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return mFilter;
	}
}
