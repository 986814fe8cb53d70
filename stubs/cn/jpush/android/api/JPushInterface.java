/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), which no registry serves.
 * Here there is no push service: init/onResume do nothing, and setAliasAndTags keeps the alias and
 * tags locally and calls the callback back at once with success (code 0).
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	private static boolean debugMode;
	private static boolean inited;
	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		inited = true;
	}

	public static void onResume(Context context) {
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
		if (newAlias != null) {
			alias = newAlias;
		}
		if (newTags != null) {
			tags = newTags;
		}
		if (callback != null) {
			callback.gotResult(0, newAlias, newTags);
		}
	}

	/** The alias last set (null if none); for tests. */
	public static String getAlias() {
		return alias;
	}

	/** The tags last set (null if none); for tests. */
	public static Set<String> getTags() {
		return tags;
	}

	public static boolean isInited() {
		return inited;
	}
}
