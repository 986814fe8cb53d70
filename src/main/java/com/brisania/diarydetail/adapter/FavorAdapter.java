/*
 * Feeds a grid with one avatar per DiaryFavorsView and reuses item views through a holder kept in
 * each view's tag. Each bind loads the avatar URL through the inherited imageLoader. It also
 * attaches a click listener that starts the home page activity with the user's id in the "uid"
 * extra. fresh swaps both the list and the context, then asks for a full rebind.
 */
package com.brisania.diarydetail.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.data.DiaryFavorsView;
import com.brisania.diarydetail.view.BrisaniaVisitorItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.xutils.DoubleClickUtils;

import java.util.LinkedList;

/**
 * Grid of the avatars of the users who praised a diary, newest first. Tapping an avatar opens
 * that user's home page.
 */
public class FavorAdapter extends BrisaniaAdapter {
	/**
	 * Never null, because the constructor and fresh both turn a null argument into an empty list,
	 * so getCount can call size without a check.
	 */
	private LinkedList<DiaryFavorsView> favorList;

	public FavorAdapter(Context context, LinkedList<DiaryFavorsView> favorList) {
		super(context);
		this.favorList = favorList == null ? new LinkedList<DiaryFavorsView>() : favorList;
	}

	/**
	 * Takes the caller's list itself (not a copy) and redraws.
	 */
	public void fresh(Context context, LinkedList<DiaryFavorsView> favorList) {
		// The context is replaced as well, so taps after fresh start the home page activity from
		// the new context.
		this.mContext = context;
		this.favorList = favorList == null ? new LinkedList<DiaryFavorsView>() : favorList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return favorList.size();
	}

	@Override
	public Object getItem(int position) {
		return favorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view and its holder are built only when the list has no recycled view to pass in;
		// otherwise the holder comes back from the tag.
		if (convertView == null) {
			convertView = new BrisaniaVisitorItem(mContext);
			holder = new ViewHolder();
			holder.item = (BrisaniaVisitorItem) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DiaryFavorsView favor = favorList.get(position);
		imageLoader.displayImage(favor.getUserAvatorUrl(), holder.item.getmCirclePhotoView(),
				BrisaniaApplication.getOptions());
		// Set again on every bind, which replaces the listener a recycled view carried, so a tap
		// opens the user now shown at this position.
		holder.item.getmCirclePhotoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps for which isFastDoubleClick returns true do nothing.
				if (!DoubleClickUtils.isFastDoubleClick()) {
					Intent intent = new Intent();
					intent.putExtra("uid", favor.getUserId());
					intent.setClass(mContext, BrisaniaHomepageActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private BrisaniaVisitorItem item;
	}
}
