/*
 * Adapter over GalleryPickInfo records for locally picked pictures. Each cell is a
 * BrisaniaGalleryDBItem whose image is loaded from the record's file path through the universal
 * image loader. Every label shows the uploading string. Either fresh overload swaps the list by
 * reference and redraws. A null list counts as empty, and cells are recycled through a ViewHolder
 * stored in each view's tag.
 */
package com.brisania.deprecated;

import com.brisania.pick.GalleryPickInfo;
import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.album.view.BrisaniaGalleryDBItem;
import com.brisania.common.DebugConfig;
import com.brisania.main.BrisaniaAdapter;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BrisaniaGalleryDBAdapter extends BrisaniaAdapter {

	private SpannableString mPhotoDataString;
	private Context mContext;
	private List<GalleryPickInfo> mGalleryPickInfo;

	/**
	 * imageLoader and timeformat are inherited fields; the list may be null here.
	 */
	public BrisaniaGalleryDBAdapter(Context mContext, ArrayList<GalleryPickInfo> mGalleryPickInfoInfo, ImageLoader imageLoader) {
		super(mContext);
		this.mContext = mContext;
		this.imageLoader = imageLoader;
		mGalleryPickInfo = mGalleryPickInfoInfo;
		timeformat = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	/**
	 * Also replaces the context used when new cells are built.
	 */
	public void fresh(Context mContext, List<GalleryPickInfo> mGalleryPickInfo) {
		this.mContext = mContext;
		this.mGalleryPickInfo = mGalleryPickInfo;
		notifyDataSetChanged();
	}
	
	public void fresh(List<GalleryPickInfo> mGalleryPickInfo) {
		this.mGalleryPickInfo = mGalleryPickInfo;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// No null guard: a null list or an out-of-range position throws.
		return mGalleryPickInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mGalleryPickInfo == null ? 0 : mGalleryPickInfo.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (DebugConfig.debug) Log.v("QiLog", "com.brisania.deprecated.BrisaniaGalleryAdapter.getView ~~~ ");
		ViewHolder holder = null;
		// A new cell is built only when none is offered for recycling.
		if (convertView == null) {
			convertView = new BrisaniaGalleryDBItem(mContext);
			holder = new ViewHolder();
			holder.imgQueue = ((BrisaniaGalleryDBItem) convertView).getmImageView();
			holder.photoData = ((BrisaniaGalleryDBItem) convertView).getmPhotoDate();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.imgQueue.setTag(position);
		
		imageLoader.displayImage("file://" + mGalleryPickInfo.get(position).getPhotoPath(), holder.imgQueue);

		// The same text is set for every record regardless of its data.
		holder.photoData.setText(R.string.uploading);
		
		((BrisaniaGalleryDBItem) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return convertView;
	}

	/**
	 * Caches the cell's children so recycled cells skip the casts and getter calls.
	 */
	public static class ViewHolder {
		ImageView imgQueue;
		TextView photoData;
	}
}
