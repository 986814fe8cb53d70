package com.brisania.xutils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class ApiUtils {

	private ApiUtils() {
	}

	/**
	 * @return 是否 Android 4.0 (Ice Cream Sandwich, API 14) 及以上
	 */
	public static boolean hasICS() {
		// Checks the running device's API level, not the target SDK.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
