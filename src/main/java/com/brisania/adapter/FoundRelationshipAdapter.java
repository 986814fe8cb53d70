/*
 * Shows phone contacts as rows of avatar, name and number. Rows are built in code on first use and
 * reused through a ViewHolder stored in the row's tag. The list is held by reference, so the
 * caller must call notifyDataSetChanged after changing it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.entity.PhoneContact;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Phone contacts that look like family members: avatar, name and phone number per row.
 */
public class FoundRelationshipAdapter extends BaseAdapter {
	private Context context;
	private List<PhoneContact> phoneContacts;
	private ImageLoader imageLoader;

	public FoundRelationshipAdapter(Context context, List<PhoneContact> phoneContacts, ImageLoader imageLoader) {
		this.context = context;
		this.phoneContacts = phoneContacts;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list shows no rows, so getItem and getView are never asked for a position in it.
		return phoneContacts == null ? 0 : phoneContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return phoneContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			// Converts dp to pixels with rounding: at density 2.0 the padding is 24 px and the
			// avatar 88 px; at 1.5 it is 18.5 -> 18 and 66.5 -> 66.
			int pad = (int) (12 * density + 0.5f);
			int avatar = (int) (44 * density + 0.5f);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Vertical padding is half the horizontal padding.
			row.setPadding(pad, pad / 2, pad, pad / 2);
			row.setBackgroundColor(Color.WHITE);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			holder = new ViewHolder();
			holder.ivAvatar = new ImageView(context);
			holder.ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.ivAvatar, new LinearLayout.LayoutParams(avatar, avatar));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams textsLP = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			textsLP.leftMargin = pad;
			row.addView(texts, textsLP);

			holder.tvName = new TextView(context);
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.tvName.setTextColor(Color.parseColor("#333333"));
			// Single-line text keeps every row the same height, whatever the length of the name or
			// number.
			holder.tvName.setSingleLine(true);
			texts.addView(holder.tvName);

			holder.tvPhone = new TextView(context);
			holder.tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			holder.tvPhone.setTextColor(Color.parseColor("#999999"));
			holder.tvPhone.setSingleLine(true);
			texts.addView(holder.tvPhone);

			convertView = row;
			// The holder is kept in the tag, so reused rows skip building and looking up their
			// views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs for new and reused rows alike, so every field is set on each call; skipping one
		// would leave a recycled row showing another contact's data.
		PhoneContact phoneContact = phoneContacts.get(position);
		holder.tvName.setText(phoneContact.getName());
		// A contact whose number failed the mobile check has none set; the line is then empty.
		holder.tvPhone.setText(phoneContact.getPhoneNum() == null ? "" : phoneContact.getPhoneNum());
		// The avatar is either the contact's content URI or a "drawable://" fallback.
		imageLoader.displayImage(phoneContact.getAvatarUrl(), holder.ivAvatar,
				BrisaniaApplication.getLocalOptions());
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		private ImageView ivAvatar;
		private TextView tvName;
		private TextView tvPhone;
	}
}
