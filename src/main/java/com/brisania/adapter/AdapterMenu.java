/*
 * Builds menu cells from a list of maps. Each map gives a state-list background under Bg, a string
 * resource id under text and a state-list top icon under drawableTop. Each new cell is a MenuItem
 * whose text view is cached in a ViewHolder. Every bind reapplies all three values from the map.
 */
package com.brisania.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisania.view.MenuItem;

import java.util.List;
import java.util.Map;

public class AdapterMenu extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String, Object>> menuItemData;

	public AdapterMenu(Context context, List<Map<String, Object>> data) {
		mContext = context;
		this.menuItemData = data;
	}
	
	@Override
	public Object getItem(int position) {
		return menuItemData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return menuItemData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = new MenuItem(mContext);
			mHolder.mTextView = ((MenuItem) convertView).getmTextView();
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Map values must be StateListDrawables and an Integer string-resource id; other types
		// fail these casts, and a missing text key fails when unboxed.
		mHolder.mTextView.setBackgroundDrawable((StateListDrawable) menuItemData.get(position).get("Bg"));
		mHolder.mTextView.setText((Integer) menuItemData.get(position).get("text"));
		mHolder.mTextView.setCompoundDrawablesWithIntrinsicBounds(null,
				(StateListDrawable) menuItemData.get(position).get("drawableTop"), null, null);
		
		((MenuItem) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

	public static class ViewHolder {
		public TextView mTextView;
	}

}
