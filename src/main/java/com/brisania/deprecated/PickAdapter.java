package com.brisania.deprecated;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brisania.BrisaniaApplication;
import com.brisania.main.BrisaniaAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Grid of the device photos for the gallery picker. A tap toggles a photo's check mark; the
 * checked photos come back from getSelected in grid order.
 */
@Deprecated
public class PickAdapter extends BrisaniaAdapter {
	private ArrayList<GalleryPickInfo> mGalleryPickInfos = new ArrayList<GalleryPickInfo>();
	/** Positions in mGalleryPickInfos of the checked photos. */
	private Set<Integer> mSelected = new HashSet<Integer>();

	public PickAdapter(Context context, ImageLoader imageLoader) {
		super(context);
		if (imageLoader != null) {
			this.imageLoader = imageLoader;
		}
	}

	@Override
	public int getCount() {
		return mGalleryPickInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mGalleryPickInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the photos shown; earlier selections are cleared.
	 */
	public void addAll(ArrayList<GalleryPickInfo> files) {
		mGalleryPickInfos.clear();
		mSelected.clear();
		if (files != null) {
			mGalleryPickInfos.addAll(files);
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles the photo at position and updates the check mark of its cell v at once.
	 */
	public void changeSelection(View v, int position) {
		if (position < 0 || position >= mGalleryPickInfos.size()) {
			return;
		}
		boolean selected;
		if (mSelected.contains(position)) {
			mSelected.remove(position);
			selected = false;
		} else {
			mSelected.add(position);
			selected = true;
		}
		if (v instanceof GalleryPickItem) {
			((GalleryPickItem) v).getmCheck().setSelected(selected);
		}
	}

	public ArrayList<GalleryPickInfo> getSelected() {
		ArrayList<GalleryPickInfo> selected = new ArrayList<GalleryPickInfo>();
		for (int i = 0; i < mGalleryPickInfos.size(); i++) {
			if (mSelected.contains(i)) {
				selected.add(mGalleryPickInfos.get(i));
			}
		}
		return selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = new GalleryPickItem(mContext);
			holder = new ViewHolder();
			holder.item = (GalleryPickItem) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage("file://" + mGalleryPickInfos.get(position).getPhotoPath(),
				holder.item.getmImageView(), BrisaniaApplication.getLocalOptions());
		// Set both ways on every bind because cells are recycled.
		holder.item.getmCheck().setSelected(mSelected.contains(position));
		return convertView;
	}

	private static class ViewHolder {
		private GalleryPickItem item;
	}
}
