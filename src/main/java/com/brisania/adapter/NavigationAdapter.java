/*
 * Adapts a list of navigation items to a row of tabs, each a name over an underline that marks the
 * selected item. getView inflates and sizes a tab when no recycled view is given and caches its
 * views in a ViewHolder tag. It then sets the name, the colour and the underline visibility from
 * the item.
 */
package com.brisania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.entity.Navigation;
import com.meet.baby.R;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {

	private List<Navigation> navigations;
	private Context context;

	public NavigationAdapter(Context context, List<Navigation> navigations) {
		this.context = context;
		this.navigations = navigations;
	}

	@Override
	public int getCount() {
		return navigations.size();
	}

	@Override
	public Object getItem(int position) {
		return navigations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_navigation, null);
			holder.tvNavigation = (TextView) convertView.findViewById(R.id.tv_navigation);
			holder.tvLine = (TextView) convertView.findViewById(R.id.tv_line);
			// Widths are fixed at inflation from the shared screen width. With fewer than five
			// items each tab takes an equal share, otherwise a fifth; a 1080 pixel screen gives
			// 360 for three items and 216 for eight. The underline is always a fifth, and recycled
			// views keep the width computed when they were made.
			int width = navigations.size() < 5 ? BrisaniaHelper.screenWidth / navigations.size() : BrisaniaHelper.screenWidth / 5;
			holder.tvNavigation.setWidth(width);
			holder.tvLine.setWidth(BrisaniaHelper.screenWidth / 5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Navigation navigation = navigations.get(index);

		holder.tvNavigation.setText(navigation.getName());
		// The selected item gets the top bar colour and a visible underline; others turn grey with
		// the underline INVISIBLE, which keeps its space so every tab has the same height.
		if (navigation.isSelected()) {
			holder.tvNavigation.setTextColor(context.getResources().getColor(R.color.top_bar_bg));
			holder.tvLine.setVisibility(View.VISIBLE);
		} else {
			holder.tvNavigation.setTextColor(context.getResources().getColor(R.color.rgb_180_180_180));
			holder.tvLine.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private static class ViewHolder {
		private TextView tvNavigation, tvLine;
	}

}
