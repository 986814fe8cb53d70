/*
 * Stand-in for the QQ connect SDK's Tencent (com.tencent.tauth). There is no QQ app here: login
 * answers as a user who cancels (onCancel), unless a test has handed it an identity with
 * setTestIdentity; then login succeeds and onComplete gets the JSON the real SDK returns
 * (openid, access_token, expires_in, ret).
 * shareToQQ needs no sign-in: it keeps a copy of the shared Bundle (read it with lastShare) and
 * answers as a user who completes the share (onComplete).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.common.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static String[] testIdentity;

	private static Bundle lastShare;

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	/** For tests: the QQ user who signs in next (gender "男" or "女"). */
	public static void setTestIdentity(String openId, String accessToken, String nickname, String gender, String figureUrl) {
		testIdentity = new String[] { openId, accessToken, nickname, gender, figureUrl };
	}

	public static void clearTestIdentity() {
		testIdentity = null;
	}

	/** For tests: a copy of the Bundle last handed to shareToQQ, or null. */
	public static Bundle lastShare() {
		return lastShare;
	}

	public static void clearLastShare() {
		lastShare = null;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		// onComplete or onCancel runs before login returns; the real SDK answers after the QQ app
		// or login page returns.
		String[] identity = testIdentity;
		if (identity == null) {
			listener.onCancel();
			return;
		}
		token.set(identity[0], identity[1], identity[2], identity[3], identity[4]);
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", identity[0]);
			response.put("access_token", identity[1]);
			response.put("expires_in", 7776000);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(response);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params == null ? new Bundle() : new Bundle(params);
		if (listener == null) {
			return;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(response);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void logout(Context context) {
		token.set(null, null, null, null, null);
	}
}
