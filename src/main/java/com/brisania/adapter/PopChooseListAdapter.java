/*
 * Shows each string of the choose list as one centred row. Each row is a single TextView, created
 * on first use and reused after that.
 */
package com.brisania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the choose popup (family roles and the like): one centred text per entry. The caller
 * keeps the list and calls notifyDataSetChanged after filling it.
 */
public class PopChooseListAdapter extends BaseAdapter {
	private Context context;
	private List<String> chooseList;

	public PopChooseListAdapter(Context context, List<String> chooseList) {
		this.context = context;
		this.chooseList = chooseList;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return chooseList == null ? 0 : chooseList.size();
	}

	@Override
	public Object getItem(int position) {
		return chooseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvChoose;
		if (convertView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			tvChoose = new TextView(context);
			tvChoose.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) (48 * density + 0.5f)));
			tvChoose.setGravity(Gravity.CENTER);
			tvChoose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvChoose.setTextColor(Color.parseColor("#333333"));
			tvChoose.setBackgroundColor(Color.WHITE);
			convertView = tvChoose;
		} else {
			// This adapter creates only TextViews, so a reused view can always be cast back.
			tvChoose = (TextView) convertView;
		}
		// Set on every call so a recycled row never keeps the previous text.
		tvChoose.setText(chooseList.get(position));
		return convertView;
	}
}
