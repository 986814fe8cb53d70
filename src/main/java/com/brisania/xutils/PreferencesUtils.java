/*
 * Static wrappers over one private SharedPreferences file: each put opens an editor, writes or
 * removes one key and returns commit's result, and each get reads one key with a default.
 */
package com.brisania.xutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写，所有值都存放在同一个 SharedPreferences 文件中。
 * 写入使用 commit()，保证在随后结束进程（例如崩溃后退出）之前已写到磁盘。
 */
public class PreferencesUtils {

	/** SharedPreferences 文件名 */
	public static final String PREFERENCE_NAME = "Brisania";

	private PreferencesUtils() {
	}

	/**
	 * Looked up on every call; within a process the platform returns the same instance for the
	 * same name.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	// ---------------- String ----------------

	public static boolean putString(Context context, String key, String value) {
		// Returns false if writing to disk failed; a null value removes the key.
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * @return 保存的值，没有时返回 null
	 */
	public static String getString(Context context, String key) {
		// Missing keys give null.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	// ---------------- int ----------------

	public static boolean putInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * Throws ClassCastException if the key holds a value of another type, e.g. one written by
	 * putString.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	// ---------------- long ----------------

	public static boolean putLong(Context context, String key, long value) {
		// A primitive long argument picks this overload; a Long object picks the nullable one
		// below.
		return getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * null 会删除这个键，之后读取得到默认值
	 */
	public static boolean putLong(Context context, String key, Long value) {
		// Removing rather than storing lets later reads fall back to their default.
		if (value == null) {
			return getPreferences(context).edit().remove(key).commit();
		}
		// Unboxes and delegates to the primitive overload.
		return putLong(context, key, value.longValue());
	}

	/**
	 * @return 保存的值，没有时返回 0（与 uid == 0 表示未登录一致）
	 */
	public static long getLong(Context context, String key) {
		// Missing keys give 0.
		return getLong(context, key, 0L);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}

	// ---------------- boolean ----------------

	public static boolean putBoolean(Context context, String key, boolean value) {
		// Same commit semantics as the other writers.
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * @return 保存的值，没有时返回 false
	 */
	public static boolean getBoolean(Context context, String key) {
		// Missing keys give false.
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}
}
