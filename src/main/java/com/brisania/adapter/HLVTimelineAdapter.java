/*
 * Adapts a list of BookView entries to timeline points, each row showing an optional year, a month
 * label and a dot. getView inflates the point layout only when no recycled view is given and keeps
 * the looked-up views in a ViewHolder as the view's tag. It then restyles the row from the entry's
 * year flag, selection and month.
 */
package com.brisania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.data.BookView;
import com.meet.baby.R;

import java.util.List;

public class HLVTimelineAdapter extends BaseAdapter {

	private List<BookView> bookViews;
	private Context context;
	/**
	 * Reset and reassigned on every getView call; within this class it is only used inside that
	 * call.
	 */
	private ViewHolder viewHolder;

	public HLVTimelineAdapter(Context context, List<BookView> bookViews) {
		this.context = context;
		this.bookViews = bookViews;
	}

	@Override
	public int getCount() {
		return bookViews.size();
	}

	@Override
	public Object getItem(int position) {
		return bookViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		viewHolder = null;
		if (null == view) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_time_point, null);
			viewHolder.tvYear = (TextView) view.findViewById(R.id.tv_year);
			viewHolder.tvMonth = (TextView) view.findViewById(R.id.tv_month);
			viewHolder.ivPoint = (ImageView) view.findViewById(R.id.iv_point);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		BookView bookView = bookViews.get(index);

		// A hidden year uses INVISIBLE rather than GONE, so the row keeps the year's space and the
		// points stay aligned; its text is cleared too.
		if (bookView.isShowYear()) {
			viewHolder.tvYear.setVisibility(View.VISIBLE);
			viewHolder.tvYear.setText("" + bookView.getYear());
		} else {
			viewHolder.tvYear.setVisibility(View.INVISIBLE);
			viewHolder.tvYear.setText("");
		}

		// Selection swaps both the dot drawable and the month colour, and the else branch resets
		// both so recycled rows lose an old highlight.
		if (bookView.isSelected()) {
			viewHolder.ivPoint.setImageResource(R.drawable.bg_point_1);
			viewHolder.tvMonth.setTextColor(context.getResources().getColor(R.color.rgb_91_200_246));
		} else {
			viewHolder.ivPoint.setImageResource(R.drawable.bg_point_0);
			viewHolder.tvMonth.setTextColor(context.getResources().getColor(R.color.rgb_217_219_222));
		}

		// Month 0 labels the entry 全部 instead of a number; any other value shows as its number,
		// e.g. 3 shows "3".
		if (0 == bookView.getMonth()) {
			viewHolder.tvMonth.setText("全部");
		} else {
			viewHolder.tvMonth.setText("" + bookView.getMonth());
		}

		return view;
	}

	private static class ViewHolder {
		private ImageView ivPoint;
		private TextView tvYear, tvMonth;
	}
}
