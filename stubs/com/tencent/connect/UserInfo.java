/*
 * Stand-in for the QQ connect SDK's UserInfo (com.tencent.connect). getUserInfo answers with the
 * signed-in test identity's profile as the JSON the real API returns (ret, nickname, gender,
 * figureurl_qq_1, figureurl_qq_2), or onError when nobody is signed in.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.common.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new UiError(100030, "用户未登录", null));
			return;
		}
		// Built from the token, with no network request, and delivered at once.
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("msg", "");
			response.put("nickname", token.getNickname() == null ? "" : token.getNickname());
			response.put("gender", token.getGender() == null ? "" : token.getGender());
			String figure = token.getFigureUrl() == null ? "" : token.getFigureUrl();
			response.put("figureurl_qq_1", figure);
			response.put("figureurl_qq_2", figure);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(response);
	}
}
