/*
 * Rate-limits clicks across the whole app through one static timestamp shared by every caller.
 */
package com.brisania.xutils;

import android.os.SystemClock;

/**
 * 防止按钮被快速重复点击
 */
public class DoubleClickUtils {

	/** 两次点击之间的最小间隔（毫秒） */
	private static final long MIN_CLICK_INTERVAL = 500;

	private static long lastClickTime = 0;

	private DoubleClickUtils() {
	}

	/**
	 * @return true 表示距上一次有效点击不足 MIN_CLICK_INTERVAL，本次点击应忽略；
	 *         false 表示本次点击有效，并记为最近一次点击
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long gap = time - lastClickTime;
		// e.g. accepted clicks at 1000 ms, then 1300 ms is rejected without moving the timestamp,
		// so 1500 ms passes; the very first click passes because the timestamp is still 0.
		if (lastClickTime != 0 && gap >= 0 && gap < MIN_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
