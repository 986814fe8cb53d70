/*
 * Renders report reasons as rows built in code, one row per map. Each row shows the "reason" text
 * and a check icon that is visible only when "selectedCode" equals "0". Rows are created once and
 * then recycled through a holder in the view's tag. The adapter keeps the caller's list and reads
 * the maps on every bind, so edits to them appear on the next bind.
 */
package com.brisania.diarydetail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.main.BrisaniaAdapter;
import com.meet.baby.R;

import java.util.List;
import java.util.Map;

/**
 * Report reasons: one row per map, showing "reason" and a check mark on the row whose
 * "selectedCode" is "0" (the chosen one; "1" means not chosen).
 */
public class ReportAdapter extends BrisaniaAdapter {
	private List<Map<String, String>> reportList;

	public ReportAdapter(Context context, List<Map<String, String>> reportList) {
		super(context);
		this.reportList = reportList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows and never reaches getItem or
		// getView.
		return reportList == null ? 0 : reportList.size();
	}

	@Override
	public Object getItem(int position) {
		return reportList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			// Converts 15 dp to pixels, rounded to the nearest pixel: density 2.0 gives 30.5,
			// stored as 30 px, and density 1.5 gives 23 px.
			int pad = (int) (15 * density + 0.5f);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setBackgroundColor(Color.WHITE);
			// The row takes AbsListView params because its parent is the list: full width, with
			// height from its content.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.tvReason = new TextView(mContext);
			holder.tvReason.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.tvReason.setTextColor(Color.parseColor("#333333"));
			// Zero width with weight 1 gives the text all the width the icon leaves, which pushes
			// the icon to the row's right end.
			row.addView(holder.tvReason, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			// The icon is later hidden with INVISIBLE rather than GONE, so it keeps its space and
			// the text width is the same in marked and unmarked rows.
			holder.ivSelected = new ImageView(mContext);
			holder.ivSelected.setImageResource(R.drawable.icon_selected);
			row.addView(holder.ivSelected, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> report = reportList.get(position);
		// A missing "reason" clears the text, and a missing "selectedCode" hides the mark because
		// "0".equals handles null.
		holder.tvReason.setText(report.get("reason"));
		// Every bind sets the mark both ways because rows are recycled.
		holder.ivSelected.setVisibility("0".equals(report.get("selectedCode")) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		private TextView tvReason;
		private ImageView ivSelected;
	}
}
