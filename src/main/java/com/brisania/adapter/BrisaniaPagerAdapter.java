/*
 * Turns a list of image URLs into full-screen pager pages. Each page is a BrisaniaPagerItem whose
 * progress bar is hidden once ImageLoader finishes or fails. setPrimaryItem remembers the front
 * position and calls the listener only when that position changes.
 */
package com.brisania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisania.album.view.BrisaniaPagerItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Album viewer pages: one full-screen image per URL with a spinner while it loads. The page that
 * comes to the front is reported through {@link OnItemChangeListener}.
 */
public class BrisaniaPagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<String> mAlbumUrls;
	private ImageLoader imageLoader;
	/**
	 * -1 means nothing has been reported yet, so the first setPrimaryItem call notifies the
	 * listener even for position 0.
	 */
	private int mCurrentPosition = -1;
	private OnItemChangeListener mOnItemChangeListener;

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	public BrisaniaPagerAdapter(Context context, ArrayList<String> albumUrls) {
		super();
		this.mContext = context;
		// A null list becomes empty. Any other list is kept by reference, so the caller must call
		// notifyDataSetChanged after changing it.
		this.mAlbumUrls = albumUrls == null ? new ArrayList<String>() : albumUrls;
		this.imageLoader = ImageLoader.getInstance();
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.mOnItemChangeListener = listener;
	}

	@Override
	public int getCount() {
		return mAlbumUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the page view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final BrisaniaPagerItem pagerItem = new BrisaniaPagerItem(mContext);
		pagerItem.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Loading is asynchronous, so the callbacks capture pagerItem and hide its spinner later,
		// on success and on failure alike.
		imageLoader.displayImage(mAlbumUrls.get(position), pagerItem.getImageView(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						pagerItem.getProgressBar().setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						pagerItem.getProgressBar().setVisibility(View.GONE);
					}
				});
		// Index 0 inserts the page as the container's first child.
		container.addView(pagerItem, 0);
		return pagerItem;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem returned as the key.
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Called on every layout pass; only a real change of the front page is reported.
		if (mCurrentPosition != position) {
			mCurrentPosition = position;
			if (mOnItemChangeListener != null) {
				mOnItemChangeListener.onItemChange(position);
			}
		}
	}
}
