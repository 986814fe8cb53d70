/*
 * Supplies grid cells for a list of AlbumView records. Each cell is a BrisaniaGalleryItem: its
 * network image view loads a 200x200 thumbnail keyed by the record's photo id, and its text view
 * shows either the record's formatted date or, for a record with no date, a styled photo count
 * followed by the year and month. The list is held by reference and replaced through either fresh
 * overload, which asks the grid to redraw. getCount treats a null list as empty, so the adapter
 * can be bound before any data arrives. Cells are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.brisania.album.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.brisania.album.view.BrisaniaGalleryItem;
import com.brisania.common.DebugConfig;
import com.brisania.data.AlbumView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.widget.AdapterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BrisaniaGalleryAdapter extends BrisaniaAdapter {

	private SpannableString mPhotoDataString;
	private Context mContext;
	private List<AlbumView> mAlbumView;

	/**
	 * The list may be null at this point. imageLoader and timeformat are fields inherited from
	 * BrisaniaAdapter, and the format writes a four-digit year, a two-digit month and a two-digit
	 * day joined by hyphens.
	 */
	public BrisaniaGalleryAdapter(Context mContext, ArrayList<AlbumView> mAlbumViewInfo, ImageLoader imageLoader) {
		super(mContext);
		this.mContext = mContext;
		this.imageLoader = imageLoader;
		mAlbumView = mAlbumViewInfo;
		timeformat = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	/**
	 * Also replaces the context used to build new cells and to start activities from onItemClick.
	 */
	public void fresh(Context mContext,List<AlbumView> mAlbumViewInfo) {
		this.mContext = mContext;
		this.mAlbumView = mAlbumViewInfo;
		notifyDataSetChanged();
	}
	
	public void fresh(List<AlbumView> mAlbumViewInfo) {
		this.mAlbumView = mAlbumViewInfo;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null guard: a null list or an out-of-range position throws.
		return mAlbumView.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different record after fresh reorders
		// or replaces the list.
		return position;
	}

	@Override
	public int getCount() {
		return mAlbumView == null ? 0 : mAlbumView.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (DebugConfig.debug) Log.v("QiLog", "com.brisania.deprecated.BrisaniaGalleryAdapter.getView ~~~ ");
		ViewHolder holder = null;
		// A new cell is built only when the grid has none to recycle. Recycled cells reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			convertView = new BrisaniaGalleryItem(mContext);
			holder = new ViewHolder();
			holder.imgQueue = ((BrisaniaGalleryItem) convertView).getmImageView();
			// NetworkImageView shows this drawable until the URL's image has loaded.
			holder.imgQueue.setDefaultImageResId(R.drawable.defaultimg);
			holder.photoData = ((BrisaniaGalleryItem) convertView).getmPhotoDate();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.imgQueue.setTag(position);
		// The URL ends with the record's photo id and a fixed 200x200 size suffix. It is fetched
		// through the shared Volley ImageLoader.
		holder.imgQueue.setImageUrl("http://www.photoalbum.example/commons/attachment/download/" + mAlbumView.get(position).getPhotoId() + "/200x200", BrisaniaVolley.getImageLoader());
		
		try {
			// A record with no date is drawn as a month summary. For example, a count of 12 gives
			// a prefix "12" + suffix + space of length 4, so characters 0–3 become bold and 1.2
			// times larger, and the year and month follow in normal style.
			if (mAlbumView.get(position).getPhotoDate() == null) {
				mPhotoDataString = new SpannableString(mAlbumView.get(position).getMonthlyNum() + "张 " + mAlbumView.get(position).getPhotoYear() + "年" + mAlbumView.get(position).getPhotoMonth() + "月 ");
				// The span end is recomputed from the same expression as the text's start, so bold
				// and size cover exactly the count, its suffix and the trailing space.
				mPhotoDataString.setSpan(new StyleSpan(Typeface.BOLD), 0, (mAlbumView.get(position).getMonthlyNum() + "张 ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mPhotoDataString.setSpan(new RelativeSizeSpan(1.2f), 0, (mAlbumView.get(position).getMonthlyNum() + "张 ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.photoData.setText(mPhotoDataString);
			} else {
				holder.photoData.setText(timeformat.format(mAlbumView.get(position).getPhotoDate()));
			}
		} catch (Exception e) {
			
		}
		
		((BrisaniaGalleryItem) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return convertView;
	}

	/**
	 * Puts the clicked record under the key AlbumViewInfo, the same key BrisaniaAlbumMonthFragment
	 * reads in onCreate.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (DebugConfig.debug) Log.v("QiLog", "com.brisania.deprecated.BrisaniaGalleryAdapter.onItemClick ~~~ ");
        Intent intent = new Intent();
        intent.putExtra("AlbumViewInfo", mAlbumView.get(position));
        mContext.startActivity(intent);
	}

	/**
	 * Caches the cell's child views so getView can skip the casts and getter calls on recycled
	 * cells.
	 */
	public static class ViewHolder {
		NetworkImageView imgQueue;
		TextView photoData;
	}
}
