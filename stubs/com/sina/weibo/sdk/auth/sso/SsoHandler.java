/*
 * Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso). There is no Weibo app
 * here: authorizeClientSso answers as a user who cancels (onCancel), unless a test has handed it
 * a signed-in user with setTestToken; then onComplete gets the Bundle the real SDK gives
 * (uid, access_token, expires_in, refresh_token, userName), and UsersAPI.show answers with that
 * user's profile.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private static String[] testToken;

	private final Activity activity;
	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	/**
	 * For tests: the Weibo user who signs in next. uid must be numeric (the app parses it as a
	 * long); gender is "m", "f" or "n".
	 */
	public static void setTestToken(String uid, String accessToken, String screenName, String gender, String profileImageUrl) {
		testToken = new String[] { uid, accessToken, screenName, gender, profileImageUrl };
	}

	public static void clearTestToken() {
		testToken = null;
	}

	/** The test user set with setTestToken (uid, token, screen name, gender, image url), or null. */
	public static String[] getTestToken() {
		return testToken;
	}

	public boolean isWeiboAppInstalled() {
		return true;
	}

	public void authorizeClientSso(WeiboAuthListener listener) {
		String[] token = testToken;
		if (token == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", token[0]);
		values.putString("access_token", token[1]);
		values.putString("expires_in", "157679999");
		values.putString("refresh_token", "");
		values.putString("userName", token[2]);
		listener.onComplete(values);
	}

	/**
	 * Empty: authorizeClientSso already answered; the real handler completes sign-in here from the
	 * Weibo app's result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
