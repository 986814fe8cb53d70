/*
 * Holds one process-wide Volley request queue with a disk cache and an ImageLoader backed by an
 * in-memory bitmap cache. init builds them once; later init calls are ignored, whatever context
 * they pass. The static getters and the add and cancel helpers throw IllegalStateException until
 * init has run.
 */
package com.brisania.xutils;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

@SuppressWarnings("unused")
public class BrisaniaVolley {
	/**
	 * 为磁盘缓存分配的预估大小为50M
	 */
	private static final int DIC_CACHE_SIZE = 50 * 1024 * 1024;
	/**
	 * 内存缓存默认为应用分配的内存的1/8
	 * 若设置的过大(不同应用获得的内存大小有所差异)，超出VM堆的大小可能导致OOM
	 */
	private static final int RATE = 8;
	private static BrisaniaVolley mInstance = null;

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private BrisaniaVolley(Context context) {
		// 声明对磁盘缓存的支持能力
		mRequestQueue = Volley.newRequestQueue(context, DIC_CACHE_SIZE);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int rate = am.getMemoryClass();
		// Memory class is in megabytes, and the integer division happens first: a 64 MB class
		// gives an 8 MB cache, while a class below 8 gives 0.
		int lruCacheSize = (rate / RATE) * 1024 * 1024;
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(lruCacheSize));
	}

	/**
	 * 必须在使用之前调用,可在Application.onCreate中进行初始化
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		if (mInstance == null) {
			mInstance = new BrisaniaVolley(context);
		}
	}

	/**
	 * 获取请求队列
	 */
	public static RequestQueue getRequestQueue() {
		throwIfNotInit();
		return mRequestQueue;
	}

	/**
	 * 获取图片处理对象
	 */
	public static ImageLoader getImageLoader() {
		throwIfNotInit();
		return mImageLoader;
	}

	/**
	 * 加入请求队列
	 * 
	 * @param request
	 *            请求Object
	 */
	public static void addRequest(Request<?> request) {
		// Replaces any retry policy the caller set: a 30-second timeout, one retry and a backoff
		// multiplier of 1.0, so the timeout stays at 30 seconds on the retry.
		request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
		BrisaniaVolley.getRequestQueue().add(request);
	}

	/**
	 * 取消所有请求,(按某种标准进行筛选)
	 * 
	 * @param requestFilter
	 */
	public static void cancelAllRequest(RequestQueue.RequestFilter requestFilter) {
		BrisaniaVolley.getRequestQueue().cancelAll(requestFilter);
	}

	/**
	 * 取消所有请求，按tag取消。
	 * 
	 * @param context
	 */
	public static void cancelAllRequest(Context context) {
		// Cancels requests whose tag is this context object.
		BrisaniaVolley.getRequestQueue().cancelAll(context);
	}

	private static void throwIfNotInit() {
		if (mInstance == null) {
			throw new IllegalStateException("Volley尚未初始化");
		}
	}
}
