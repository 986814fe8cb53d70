/*
 * Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share). Sharing needs no
 * sign-in: the Weibo app counts as installed (as in SsoHandler), and sendRequest keeps the request
 * (read it with lastRequest) and answers true, as for a user who completes the share.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {

	private static BaseRequest lastRequest;

	private WeiboShareSDK() {
	}

	/** For tests: the request last handed to sendRequest, or null. */
	public static BaseRequest lastRequest() {
		return lastRequest;
	}

	public static void clearLastRequest() {
		lastRequest = null;
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(appKey);
	}

	private static class ShareAPI implements IWeiboShareAPI {

		private final String appKey;
		private boolean registered;

		ShareAPI(String appKey) {
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			// Only checks for a non-empty key; nothing is registered with a Weibo app.
			registered = appKey != null && appKey.length() > 0;
			return registered;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			if (request == null) {
				return false;
			}
			lastRequest = request;
			return true;
		}
	}
}
