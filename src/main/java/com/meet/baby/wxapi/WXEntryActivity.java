/*
 * Runs a three-step WeChat login chained through Volley callbacks: onResp takes the authorisation
 * code, getAccessToken trades it for openid and token, getUserInfo reads the profile, and
 * weChatLogin posts to the app server. The fields openId, accessToken and unionid are filled by
 * earlier steps and read by later ones, so the steps must run in this order. A loading dialog
 * stays up from the first request to the last response, and fail dismisses it, shows a toast and
 * finishes for any error.
 */
package com.meet.baby.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.auth.activity.OtherLoginActivity;
import com.brisania.auth.data.UserInfoWeChat;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.LoadingDialog;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meet.baby.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat login callback, started by the WeChat SDK after LoginActivity sent a SendAuth.Req.
 * <p>
 * The authorisation code is exchanged for an access token, the WeChat profile is read, and the
 * account is logged in at /login/rest with platform "weixin". A known account is stored like
 * every other login and announced with the broadcast "com.brisania.action.other.login", extra
 * item "weChatLogin", which LoginActivity listens for; a new one goes to OtherLoginActivity to
 * bind a nickname. The screen then finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/** app id LoginActivity registers the SendAuth request with */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Second format argument of the token URL, between APP_ID and the authorisation code.
	 */
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	/**
	 * Receivers match this action and read the extra "item" to tell a WeChat login apart.
	 */
	public static final String ACTION_OTHER_LOGIN = "com.brisania.action.other.login";

	/**
	 * Created in onCreate and reused for intents delivered through onNewIntent.
	 */
	private IWXAPI api;
	private LoadingDialog loadingDialog;
	/**
	 * Set by getAccessToken and read by getUserInfo, weChatLogin and the intent to
	 * OtherLoginActivity.
	 */
	private String openId;
	private String accessToken;
	/**
	 * May be null; a unionid in the profile response replaces the one from the token response.
	 */
	private String unionid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		// handleIntent returns false when the intent carries no WeChat message, leaving nothing to
		// wait for.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest launch before WeChat's message is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog's window from outliving the activity.
		dismissLoading();
		super.onDestroy();
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not handled; the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only login responses continue; anything else closes the screen.
		if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
			finish();
			return;
		}
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// The one-time authorisation code WeChat returns on success.
				String code = ((SendAuth.Resp) resp).code;
				showLoading();
				// The dialog shown here stays up until weChatLogin answers or fail runs.
				getAccessToken(code);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				PromptTool.showBrisaniaCenterToast(this, "取消登录");
				finish();
				break;
			default:
				PromptTool.showBrisaniaCenterToast(this, "微信授权失败");
				finish();
				break;
		}
	}

	/** code → openid, access_token and unionid */
	private void getAccessToken(String code) {
		// The format string takes app id, secret and code in that order.
		String url = String.format(BrisaniaApi.GET_WE_CHAT_TOKEN, APP_ID, APP_SECRET, code);
		BrisaniaHttpGet request = new BrisaniaHttpGet(url, new HashMap<String, String>(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// With a null fallback, a missing key gives null, so a response
							// without openid or access_token ends in failure.
							openId = object.optString("openid", null);
							accessToken = object.optString("access_token", null);
							// Optional; weChatLogin only sends it when it is not null.
							unionid = object.optString("unionid", null);
							if (openId == null || accessToken == null) {
								fail("微信授权失败");
							} else {
								getUserInfo();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							fail("微信授权失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						fail(getString(R.string.bad_network));
					}
				});
		// Tags name each request in the shared Volley queue.
		request.setTag("weChatToken");
		BrisaniaVolley.addRequest(request);
	}

	/** WeChat profile: nickname, sex, avatar */
	private void getUserInfo() {
		String url = String.format(BrisaniaApi.GET_USER_INFO_FROM_WE_CHAT, accessToken, openId);
		BrisaniaHttpGet request = new BrisaniaHttpGet(url, new HashMap<String, String>(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							UserInfoWeChat userInfoWeChat = new UserInfoWeChat();
							// Falls back to the openid from the token step when the profile omits
							// it.
							userInfoWeChat.setOpenid(object.optString("openid", openId));
							userInfoWeChat.setNickname(object.optString("nickname", ""));
							userInfoWeChat.setSex(object.optInt("sex", 0));
							userInfoWeChat.setHeadimgurl(object.optString("headimgurl", ""));
							// Only a unionid present in the profile replaces the earlier value.
							if (object.has("unionid")) {
								unionid = object.getString("unionid");
							}
							userInfoWeChat.setUnionid(unionid);
							// The profile object travels on to OtherLoginActivity if the account
							// is new.
							weChatLogin(userInfoWeChat);
						} catch (JSONException e) {
							e.printStackTrace();
							fail("微信授权失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						fail(getString(R.string.bad_network));
					}
				});
		request.setTag("weChatUserInfo");
		BrisaniaVolley.addRequest(request);
	}

	/** Logs in at /login/rest; an unknown account goes on to OtherLoginActivity */
	private void weChatLogin(final UserInfoWeChat userInfoWeChat) {
		Map<String, String> login = new HashMap<String, String>();
		login.put("appId", "1");
		// The server identifies the WeChat account by its openid, sent as the token.
		login.put("token", openId);
		if (unionid != null) {
			login.put("unionid", unionid);
		}
		login.put("loginType", "weixin");
		login.put("platform", "weixin");
		login.put("osType", "android");

		BrisaniaHttpPost post = new BrisaniaHttpPost(BrisaniaApi.OTHER_LOGIN, login,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UserView user = null;
						try {
							// Unknown fields are ignored so extra server fields do not fail
							// parsing; any parse error leaves user null.
							user = new ObjectMapper()
									.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
									.readValue(response, UserView.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
						// Error code "0" means the account is already known and is now logged in.
						if (user != null && "0".equals(user.getErrorCode())) {
							// The raw response is stored and saveData runs before the broadcast,
							// so a receiver reading preferences finds the new login.
							PreferencesUtils.putString(getApplicationContext(), "UserView", response);
							saveData(user);
							Intent intent = new Intent(ACTION_OTHER_LOGIN);
							intent.putExtra("item", "weChatLogin");
							sendBroadcast(intent);
						} else if (user != null) {
							Intent intent = new Intent(WXEntryActivity.this, OtherLoginActivity.class);
							intent.putExtra("from", "weChat");
							intent.putExtra("openId", openId);
							intent.putExtra("accessToken", accessToken);
							intent.putExtra("unionid", unionid);
							intent.putExtra("userInfoWeChat", userInfoWeChat);
							startActivity(intent);
						} else {
							PromptTool.showBrisaniaCenterToast(WXEntryActivity.this, "服务器繁忙，请稍后再试");
						}
						// Every branch closes this screen after the server answers.
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						fail(getString(R.string.bad_network));
					}
				});
		post.setTag("otherLogin");
		BrisaniaVolley.addRequest(post);
	}

	/** 保存用户的登录信息, as the other third-party logins do */
	private void saveData(UserView user) {
		// A null user id is stored as 0.
		PreferencesUtils.putLong(this, "uid", user.getUserId() == null ? 0L : user.getUserId());
		Long attachmentId = user.getUserAttachmentId();
		// A null or 0 attachment id is stored as 1.
		if (attachmentId == null || attachmentId == 0) {
			attachmentId = 1L;
		}
		PreferencesUtils.putLong(this, "UAttachmentId", attachmentId);
		PreferencesUtils.putString(this, "nickname", user.getUserNickname());
		PreferencesUtils.putString(this, "user", user.getUserNickname());
		PreferencesUtils.putString(this, "Access", user.getAccess());
		PreferencesUtils.putString(this, "Access_code", user.getAccess_code());
		// Both shared header holders get the new credentials so later requests through either
		// client are authenticated.
		BrisaniaApi.requestHeaders.set("Ucenter-VerifyCode", user.getAccess());
		BrisaniaApi.requestHeaders.set("Ucenter-Code", user.getAccess_code());
		BrisaniaApi.volleyHeaders.put("Ucenter-VerifyCode", user.getAccess());
		BrisaniaApi.volleyHeaders.put("Ucenter-Code", user.getAccess_code());
	}

	private void fail(String msg) {
		dismissLoading();
		PromptTool.showBrisaniaCenterToast(this, msg);
		finish();
	}

	private void showLoading() {
		// The dialog is created once and reused if this screen is shown again.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.TransparentProgressDialog);
			loadingDialog.setIndeterminate(true);
		}
		loadingDialog.show();
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
