/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), which no registry serves.
 * Here there is no push service: init/onResume do nothing, and setAliasAndTags keeps the alias and
 * tags locally and calls the callback back at once with success (code 0). deliver() plays a push
 * that reaches this device: JPush's broadcast, with the message and its extras, to the app's package.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean debugMode;
	private static boolean inited;
	private static String alias;
	private static Set<String> tags;
	private static Context appContext;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Starts the push service of this app process: no alias or tags are set yet. */
	public static void init(Context context) {
		inited = true;
		appContext = context.getApplicationContext();
		// The real SDK keeps an alias set earlier across restarts; this stub forgets it on every
		// init.
		alias = null;
		tags = null;
	}

	/**
	 * Empty here; the JPush SDK uses it for usage statistics.
	 */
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

	/**
	 * A push to the device whose alias is toAlias: when that is this app's alias, JPush's broadcast of
	 * the given action (ACTION_MESSAGE_RECEIVED, ACTION_NOTIFICATION_RECEIVED or ACTION_NOTIFICATION_OPENED)
	 * goes to the app's package on its main thread, carrying the message and the extras (a JSON object).
	 */
	public static void deliver(final String action, String toAlias, final String message, final String extras) {
		final Context context = appContext;
		if (context == null || toAlias == null || !toAlias.equals(alias)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent push = new Intent(action);
				push.addCategory(context.getPackageName());
				push.setPackage(context.getPackageName());
				push.putExtra(EXTRA_MESSAGE, message);
				push.putExtra(EXTRA_EXTRA, extras);
				context.sendBroadcast(push);
			}
		});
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
