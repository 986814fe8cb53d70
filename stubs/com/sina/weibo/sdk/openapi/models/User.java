/*
 * Stand-in for the Weibo SDK's User model (com.sina.weibo.sdk.openapi.models): the fields of a
 * users/show answer the app reads.
 */
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String id;
	public String idstr;
	public String screen_name;
	public String name;
	public String gender;
	public String profile_image_url;
	public String avatar_large;

	/** null when the text is not a user JSON object. */
	public static User parse(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			user.id = json.optString("id", "");
			user.idstr = json.optString("idstr", "");
			user.screen_name = json.optString("screen_name", "");
			user.name = json.optString("name", "");
			user.gender = json.optString("gender", "");
			user.profile_image_url = json.optString("profile_image_url", "");
			user.avatar_large = json.optString("avatar_large", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
