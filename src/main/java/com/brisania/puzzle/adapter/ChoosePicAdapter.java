/*
 * Shows a list of ImageBean entries as ChoosePicItem cells, loading each bean's path as a local
 * file through Universal Image Loader. Cells are recycled: the first getView for a cell stores a
 * ViewHolder in its tag, and later calls read it back. The constructor builds the display options,
 * which getView then reads on every bind.
 */
package com.brisania.puzzle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brisania.publish.data.ImageBean;
import com.brisania.puzzle.view.ChoosePicItem;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ChoosePicAdapter extends BaseAdapter {

	private Context context;

	private List<ImageBean> picList;
	
	/**
	 * Static, so each new adapter rebuilds these options and replaces them for every instance.
	 */
	private static  DisplayImageOptions loaderOption;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public ChoosePicAdapter(Context context, List<ImageBean> bean) {
		this.context = context;
		picList = bean;
		setImageLoaderOption();
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = new ChoosePicItem(context);
			vh = new ViewHolder();
			vh.mImageView = ((ChoosePicItem) convertView).getmImageView();
			vh.deleteImg=((ChoosePicItem) convertView).getCheckImg();
			convertView.setTag(vh);
		} else {
			vh=(ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage("file://"+picList.get(position).path, vh.mImageView,loaderOption );
		return convertView;
	}
	
	private void setImageLoaderOption() {
		// The same placeholder covers loading, failure and an empty URI, and RGB_565 stores 2
		// bytes per pixel instead of 4.
		loaderOption = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading(false)
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.defaultimg).cacheOnDisk(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public static class ViewHolder {
		public ImageView mImageView;
		public ImageView deleteImg;
	}
}
