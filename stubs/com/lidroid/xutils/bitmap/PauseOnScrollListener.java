/*
 * Stand-in for the old xUtils 2 (com.lidroid.xutils) PauseOnScrollListener. Its job was to pause
 * an xUtils BitmapUtils while a list scrolls; the app loads images with Universal Image Loader
 * and has no BitmapUtils, so here the loader argument is ignored and scrolling changes nothing.
 */
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;

	public PauseOnScrollListener(Object bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
