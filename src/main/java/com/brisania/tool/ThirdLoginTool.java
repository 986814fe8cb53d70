/*
 * Runs third-party sign-in through QQ, WeChat and Sina Weibo. For QQ and Weibo, the SDK callback
 * stores openId and accessToken in fields and fetches the user's profile into userInfoQQ or
 * userInfoSina. It then posts a login to the app server: error code "0" saves the session to
 * preferences and the shared request headers and opens the main activity, while any other result
 * hands the credentials and profile to OtherLoginActivity. WeChat only sends its authorization
 * request, and no reply is handled in this class. The context must be an Activity, since it is
 * cast for the SDK calls and for finish().
 */
package com.brisania.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.auth.activity.OtherLoginActivity;
import com.brisania.auth.data.UserInfoQQ;
import com.brisania.auth.data.UserInfoSina;
import com.brisania.common.JPushCustomUtil;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.http.rest.Login;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.NetWork;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginTool {

	/** 调用方的上下文，需为Activity */
	private Context context;
	/** QQ的类 */
	private Tencent tencent;
	/** 新浪微博SSO授权 */
	private SsoHandler ssoHandler;
	/** 标记第三方登录的唯一值 */
	private String openId;
	/** 标记第三方登录的accessToken */
	private String accessToken;
	/** 微信相关 */
	private IWXAPI wxApi;
	/** QQ相关 */
	private UserInfoQQ userInfoQQ;
	/** 新浪微博相关 */
	private UserInfoSina userInfoSina;

	public ThirdLoginTool(Context context) {
		this.context = context;
	}

	/** 启动QQ登录 */
	public void startQQLogin() {
		// Each start method checks the network first, so no SDK object is created while offline.
		boolean netWorkOk = NetWork.isNetworkConnected(context);
		if(!netWorkOk) {
			PromptTool.showNetWorkToast(context, R.string.bad_network);
		} else {
			// Created once and reused, so getUserInfoQQ later reads the session and token from
			// this same instance.
			if (tencent == null) {
				tencent = Tencent.createInstance("QQ_APP_ID", context);
			}
			// The cast means the constructor's context must be an Activity; any other Context
			// throws ClassCastException here.
			tencent.login((Activity) context, "all", new IUiListener() {

				@Override
				public void onComplete(Object o) {
					try {
						// getString throws if openid or access_token is absent; that case is only
						// printed, so no dialog is shown and the flow stops.
						JSONObject object = new JSONObject(o.toString());
						openId = object.getString("openid");
						accessToken = object.getString("access_token");
						// The progress dialog opened here stays up through the profile fetch and
						// the server login, and each end branch of those steps dismisses it.
						if (openId != null && openId.length() > 0) {
							PromptTool.getInstance().showLoadingProgressDialog(context);
							getUserInfoQQ();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(UiError uiError) {
					PromptTool.showBrisaniaCenterToast(context, "" + uiError.errorMessage);
				}

				@Override
				public void onCancel() {
					PromptTool.showBrisaniaCenterToast(context, "取消登录");
				}

			});
		}
	}

	/** 启动微信登陆 */
	public void startWeChatLogin() {
		boolean netWorkOk = NetWork.isNetworkConnected(context);
		if (!netWorkOk) {
			PromptTool.showNetWorkToast(context, R.string.bad_network);
		} else {
			if (wxApi == null) {
				wxApi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", false);
			}
			if (!wxApi.isWXAppInstalled()) {
				PromptTool.showBrisaniaCenterToast(context, "您还没有安装微信");
			} else {
				// The app is registered before every request, not only when the API object is
				// first created.
				wxApi.registerApp("WECHAT_APP_ID");
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// State is "session" followed by the current millisecond count, so each request
				// carries a different value.
				req.state = "session" + System.currentTimeMillis();
				// This method ends once the request is sent.
				wxApi.sendReq(req);
			}
		}
	}

	/** 启动新浪微博登录 */
	public void startSinaLogin() {
		boolean netWorkOk = NetWork.isNetworkConnected(context);
		if (!netWorkOk) {
			PromptTool.showNetWorkToast(context, R.string.bad_network);
		} else {
			if (ssoHandler == null) {
				// Built once; the handler is kept in a field so getSsoHandler can return it, and
				// it stays null until this branch has run.
				AuthInfo authInfo = new AuthInfo(context, "SINA_APP_KEY", "http://www.babyapp.example", "email");
				ssoHandler = new SsoHandler((Activity) context, authInfo);
			}
			if(!ssoHandler.isWeiboAppInstalled()) {
				PromptTool.showBrisaniaCenterToast(context, "您还没有安装微博客户端");
			} else {
				// Client SSO needs the Weibo app, which is why the install check comes first.
				ssoHandler.authorizeClientSso(new WeiboAuthListener() {
					@Override
					public void onComplete(Bundle values) {
						// Shown before the token check; the invalid-session branch below dismisses
						// it again.
						PromptTool.getInstance().showLoadingProgressDialog(context);
						Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(values);
						if (oauth2AccessToken.isSessionValid()) {
							// The uid must be numeric text; it is parsed to a long for
							// UsersAPI.show and stored back as its decimal string in openId.
							long sinaUid = Long.parseLong(oauth2AccessToken.getUid());
							openId = String.valueOf(sinaUid);
							accessToken = oauth2AccessToken.getToken();
							UsersAPI usersAPI = new UsersAPI(context, "SINA_APP_KEY", oauth2AccessToken);
							usersAPI.show(sinaUid, new RequestListener() {
								@Override
								public void onComplete(String response) {
									if (!TextUtils.isEmpty(response)) {
										User user = User.parse(response);
										if (user != null) {
											userInfoSina = new UserInfoSina();
											// Gender "m" maps to "1", and anything else, null
											// included, maps to "0", the same coding the QQ path
											// uses.
											if (user.gender != null && user.gender.equals("m")) {
												userInfoSina.setGender("1");
											} else {
												userInfoSina.setGender("0");
											}
											userInfoSina.setName(user.screen_name);
											userInfoSina.setProfile_image_url(user.profile_image_url);
											// The profile is complete at this point, so the server
											// login can forward userInfoSina if the account needs
											// more steps.
											sinaLogin();
										} else {
											PromptTool.getInstance().dismissProgressDialog();
											PromptTool.showBrisaniaCenterToast(context, "" + response);
										}
									}
								}

								@Override
								public void onWeiboException(WeiboException e) {
									PromptTool.getInstance().dismissProgressDialog();
									ErrorInfo info = ErrorInfo.parse(e.getMessage());
									if (info != null && info.toString().length() > 0) {
										PromptTool.showBrisaniaCenterToast(context, info.toString());
									}
								}
							});
						} else {
							PromptTool.getInstance().dismissProgressDialog();
							// The authorization failure code is read from the same bundle and
							// shown only when it is present.
							String code = values.getString("code");
							if (!TextUtils.isEmpty(code)) {
								PromptTool.showBrisaniaCenterToast(context, "授权失败： " + code);
							}
						}
					}

					@Override
					public void onWeiboException(WeiboException e) {
						// No progress dialog is open at this stage, so none is dismissed.
						ErrorInfo info = ErrorInfo.parse(e.getMessage());
						if (info != null && info.toString().length() > 0) {
							PromptTool.showBrisaniaCenterToast(context, info.toString());
						}
					}

					@Override
					public void onCancel() {
						PromptTool.showBrisaniaCenterToast(context, "取消登录");
					}
				});
			}
		}
	}

	/** 获取QQ用户信息 */
	private void getUserInfoQQ() {
		// Needs the session created by tencent.login; when no valid session exists, nothing is
		// requested.
		if (tencent != null && tencent.isSessionValid()) {
			UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
			userInfo.getUserInfo(new IUiListener() {

				@Override
				public void onError(UiError uiError) {
					PromptTool.getInstance().dismissProgressDialog();
					PromptTool.showBrisaniaCenterToast(context, "" + uiError.errorMessage);
				}

				@Override
				public void onComplete(final Object response) {
					try {
						// The QQ SDK hands the profile as a JSONObject here, unlike the login
						// callback, which is parsed from text.
						JSONObject object = (JSONObject) response;
						userInfoQQ = new UserInfoQQ();
						userInfoQQ.setNickname(object.getString("nickname"));
						// The male label maps to "1" and every other value maps to "0", matching
						// the Weibo coding.
						if (object.getString("gender") != null && object.getString("gender").equals("男")) {
							userInfoQQ.setGender("1");
						} else {
							userInfoQQ.setGender("0");
						}
						userInfoQQ.setFigureurl_qq_2(object.getString("figureurl_qq_2"));
						// The login is posted only after the profile is stored, because the
						// fallback branch passes userInfoQQ on.
						qqLogin();
					} catch (JSONException e) {
						e.printStackTrace();
						PromptTool.getInstance().dismissProgressDialog();
					}
				}

				@Override
				public void onCancel() {
					PromptTool.getInstance().dismissProgressDialog();
				}

			});
		}
	}

	/** 用QQ账号登录服务器 */
	private void qqLogin() {
		String url = "http://www.babyapp.example/login/rest";
		Login loginInfo = new Login();
		loginInfo.setAppId("1");
		// The server receives openId as the token; accessToken is only forwarded to
		// OtherLoginActivity.
		loginInfo.setToken(openId);
		loginInfo.setLoginType("qq");
		loginInfo.setPlatform("qq");
		loginInfo.setOsType("android");

		BrisaniaHttpPost post = new BrisaniaHttpPost(url, loginInfo, new Response.Listener<String>() {
			@Override
			public void onResponse(String responseStr) {
				try {
					// Jackson throws an IOException subclass on malformed JSON, which lands in the
					// catch below.
					UserView userInfo = new ObjectMapper().readValue(responseStr, UserView.class);
					if (userInfo != null && userInfo.getErrorCode().equals("0")) {
						// The raw response is kept whole under "UserView", alongside the single
						// fields saveData writes.
						PreferencesUtils.putString(context, "UserView", responseStr);
						saveData(userInfo);
						Long uid = userInfo.getUserId();
						// The push alias is the prefix plus the numeric id, for example uid 42
						// gives "brisania42".
						JPushCustomUtil.setAlias(context, "brisania" + uid);
						Intent intentBrisania = new Intent(context, BrisaniaMainActivity.class);
						// NEW_TASK allows starting from a context that is not shown to be an
						// Activity's own task.
						intentBrisania.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PromptTool.getInstance().dismissProgressDialog();
						context.startActivity(intentBrisania);
					} else {
						// A null result or any error code other than "0" goes here, carrying the
						// platform name, token, openId and profile to the next screen.
						PromptTool.getInstance().dismissProgressDialog();
						Intent intent = new Intent(context, OtherLoginActivity.class);
						intent.putExtra("from", "qq");
						intent.putExtra("accessToken", accessToken);
						intent.putExtra("openId", openId);
						intent.putExtra("userInfoQQ", userInfoQQ);
						context.startActivity(intent);
					}
				} catch (IOException e) {
					e.printStackTrace();
					PromptTool.getInstance().dismissProgressDialog();
					PromptTool.showNetWorkToast(context, R.string.bad_network);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				PromptTool.getInstance().dismissProgressDialog();
				volleyError.printStackTrace();
				PromptTool.showNetWorkToast(context, R.string.bad_network);
			}
		});

		// Both login requests share this tag, so queued logins can be cancelled together by tag.
		post.setTag("otherLogin");

		BrisaniaVolley.addRequest(post);
	}

	/** 新浪微博登录 */
	private void sinaLogin() {
		// This is called from the Weibo profile callback while the dialog from the authorization
		// step is already up.
		PromptTool.getInstance().showLoadingProgressDialog(context);
		String url = "http://www.babyapp.example/login/rest";
		Login loginInfo = new Login();
		loginInfo.setAppId("1");
		loginInfo.setToken(openId);
		loginInfo.setLoginType("sina");
		loginInfo.setPlatform("sina");
		loginInfo.setOsType("android");

		BrisaniaHttpPost post = new BrisaniaHttpPost(url, loginInfo, new Response.Listener<String>() {
			@Override
			public void onResponse(String responseStr) {
				try {
					UserView userInfo = new ObjectMapper().readValue(responseStr, UserView.class);
					if (userInfo != null && userInfo.getErrorCode().equals("0")) {
						PreferencesUtils.putString(context, "UserView", responseStr);
						saveData(userInfo);
						Long uid = userInfo.getUserId();
						JPushCustomUtil.setAlias(context, "brisania" + uid);
						Intent intentBrisania = new Intent(context, BrisaniaMainActivity.class);
						intentBrisania.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PromptTool.getInstance().dismissProgressDialog();
						context.startActivity(intentBrisania);
					} else {
						PromptTool.getInstance().dismissProgressDialog();
						Intent intent = new Intent(context, OtherLoginActivity.class);
						intent.putExtra("from", "sina");
						intent.putExtra("accessToken", accessToken);
						intent.putExtra("openId", openId);
						intent.putExtra("userInfoSina", userInfoSina);
						context.startActivity(intent);
					}
				} catch (IOException e) {
					e.printStackTrace();
					PromptTool.getInstance().dismissProgressDialog();
					PromptTool.showNetWorkToast(context, R.string.bad_network);
					// Unlike the QQ path, Weibo failures also close the calling activity after
					// 1000 ms. Volley delivers on the main thread, so this no-argument Handler
					// posts to the main looper.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							((Activity) context).finish();
						}
					}, 1000);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				PromptTool.getInstance().dismissProgressDialog();
				volleyError.printStackTrace();
				PromptTool.showNetWorkToast(context, R.string.bad_network);
				// The same delayed finish applies when the request itself fails.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						((Activity) context).finish();
					}
				}, 1000);
			}
		});

		post.setTag("otherLogin");

		BrisaniaVolley.addRequest(post);
	}

	/** 保存用户的登录信息 */
	private void saveData(UserView userInfo) {
		// The stored values are read back elsewhere by these keys, so renaming a key breaks those
		// reads.
		PreferencesUtils.putLong(context, "uid", userInfo.getUserId());
		PreferencesUtils.putLong(context, "UAttachmentId", userInfo.getUserAttachmentId());
		PreferencesUtils.putString(context, "nickname", userInfo.getUserNickname());
		// "nickname" and "user" both receive the nickname.
		PreferencesUtils.putString(context, "user", userInfo.getUserNickname());
		PreferencesUtils.putString(context, "Access", userInfo.getAccess());
		PreferencesUtils.putString(context, "Access_code", userInfo.getAccess_code());

		// Both shared header holders are updated, so later requests sent through either one carry
		// the new session codes; this runs before the main activity starts.
		BrisaniaApi.requestHeaders.set("Ucenter-VerifyCode", userInfo.getAccess());
		BrisaniaApi.requestHeaders.set("Ucenter-Code", userInfo.getAccess_code());
		BrisaniaApi.volleyHeaders.put("Ucenter-VerifyCode", userInfo.getAccess());
		BrisaniaApi.volleyHeaders.put("Ucenter-Code", userInfo.getAccess_code());
	}

	/**
	 * Returns null until startSinaLogin has passed its network check.
	 */
	public SsoHandler getSsoHandler() {
		return ssoHandler;
	}

}
