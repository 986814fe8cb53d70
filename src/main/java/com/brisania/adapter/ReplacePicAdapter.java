package com.brisania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brisania.BrisaniaApplication;
import com.brisania.data.AlbumView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Photo grid of one month of the album, from which the user picks the picture that replaces one
 * of a time flow's pictures.
 */
public class ReplacePicAdapter extends BaseAdapter {
	private Context context;
	private List<AlbumView> albumViews;
	private ImageLoader imageLoader;

	public ReplacePicAdapter(Context context, List<AlbumView> albumViews, ImageLoader imageLoader) {
		this.context = context;
		this.albumViews = albumViews;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never called.
		return albumViews == null ? 0 : albumViews.size();
	}

	@Override
	public Object getItem(int position) {
		return albumViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView ivPhoto;
		if (convertView == null) {
			// Four columns: each cell is a square a quarter of the screen wide.
			int side = context.getResources().getDisplayMetrics().widthPixels / 4;
			ivPhoto = new ImageView(context);
			// CENTER_CROP fills the square cell and cuts the edges off photos that are not square.
			ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The column sets the width, and the height is set to that quarter width: 270 px on a
			// 1080 px screen.
			ivPhoto.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
			convertView = ivPhoto;
		} else {
			// Every cell created here is an ImageView, so a recycled one can be cast directly.
			ivPhoto = (ImageView) convertView;
		}
		// Requests a 100x100 variant by appending a size suffix to the photo URL.
		imageLoader.displayImage(albumViews.get(position).getPhotoUrl() + "/100x100", ivPhoto,
				BrisaniaApplication.getDefaultOptions());
		return convertView;
	}
}
