/*
 * Stand-in for the Weibo SDK's UsersAPI (com.sina.weibo.sdk.openapi). show answers with the
 * profile of the test user set with SsoHandler.setTestToken, as the users/show JSON that
 * User.parse reads; for any other uid or token it reports the API's invalid-token error.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

	private final String appKey;
	private final Oauth2AccessToken accessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	public void show(long uid, RequestListener listener) {
		// Answers synchronously on the caller's thread; the real API answers after a network
		// request.
		String[] user = SsoHandler.getTestToken();
		if (user == null || accessToken == null || !accessToken.isSessionValid()
				|| !String.valueOf(uid).equals(user[0]) || !accessToken.getToken().equals(user[1])) {
			listener.onWeiboException(new WeiboException(
					"{\"error\":\"invalid_access_token\",\"error_code\":21332,\"request\":\"/2/users/show.json\"}"));
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("id", uid);
			json.put("idstr", String.valueOf(uid));
			json.put("screen_name", user[2]);
			json.put("name", user[2]);
			json.put("gender", user[3]);
			json.put("profile_image_url", user[4]);
			json.put("avatar_large", user[4]);
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
			return;
		}
		listener.onComplete(json.toString());
	}
}
