/*
 * Memory cache keyed by request URL that evicts the least recently used bitmaps once their total
 * byte size passes the limit.
 */
package com.brisania.xutils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 的内存缓存，按图片占用的字节数计算大小
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/**
	 * @param maxSize 缓存的最大字节数；不大于 0 时按 1 字节处理（即基本不缓存）
	 */
	public BitmapLruCache(int maxSize) {
		// LruCache throws for a maximum of 0 or less, hence the floor of 1.
		super(maxSize > 0 ? maxSize : 1);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// e.g. a 100x100 ARGB_8888 bitmap has 400 row bytes and counts as 40,000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			put(url, bitmap);
		}
	}
}
