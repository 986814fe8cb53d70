/*
 * Static logging helpers. Every call is dropped unless DebugConfig.debug is on, and each tag gets
 * a fixed prefix.
 */
package com.brisania.log;

import android.util.Log;

import com.brisania.common.DebugConfig;

/**
 * 统一的日志输出，只在 DebugConfig.debug 打开时写 logcat
 */
public class CustomLog {

	private static final String PREFIX = "QiLog.";

	private CustomLog() {
	}

	public static void e(String tag, String msg) {
		if (DebugConfig.debug) {
			// String.valueOf writes a null msg as the text "null" instead of passing null to Log.
			Log.e(PREFIX + tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DebugConfig.debug) {
			Log.d(PREFIX + tag, String.valueOf(msg));
		}
	}
}
