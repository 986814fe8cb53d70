/*
 * Stand-in for Umeng's UMConfigure (com.umeng.commonsdk). The served Umeng SDK fails bytecode
 * verification under Robolectric; here init is a no-op and nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

	public static void init(Context context, int deviceType, String pushSecret) {
	}
}
