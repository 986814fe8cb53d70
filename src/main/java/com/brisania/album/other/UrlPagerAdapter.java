/*
 * Builds the pages for BasePagerAdapter: each page is a BrisaniaPagerItem whose image loads
 * asynchronously from mResources at its position, with the progress bar hidden when loading
 * completes or fails. The base class supplies removal, count and front-page tracking.
 */
package com.brisania.album.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisania.album.view.BrisaniaPagerItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Pages that load each image from its URL, with a spinner until the image arrives.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		final BrisaniaPagerItem pagerItem = new BrisaniaPagerItem(mContext);
		pagerItem.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The shared ImageLoader instance loads the image; the anonymous listener captures
		// pagerItem so it can hide the spinner after this method has returned.
		ImageLoader.getInstance().displayImage(mResources.get(position), pagerItem.getImageView(),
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
		// Index 0 inserts the page as the collection's first child.
		collection.addView(pagerItem, 0);
		return pagerItem;
	}
}
