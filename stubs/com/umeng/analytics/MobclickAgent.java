/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics). Events are not recorded or
 * sent anywhere; onEvent is a no-op.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}
}
