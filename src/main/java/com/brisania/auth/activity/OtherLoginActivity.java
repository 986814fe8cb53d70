/*
 * Completes a third-party login from WeChat, QQ or Sina by letting the user confirm a nickname and
 * then registering a new bound account on the server. onCreate reads the platform name, openId,
 * token and serialized profile from the launching Intent, then fills the nickname field and the
 * avatar. Tapping the binding button copies any edited nickname into that platform's profile and
 * builds an OtherBindRequest. It checks the nickname with a GET, and only a true "status" leads on
 * to the binding POST. A successful binding stores the returned user and access codes in
 * preferences and in the shared API header maps, broadcasts the result and closes the screen.
 */
package com.brisania.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.auth.data.OtherBindRequest;
import com.brisania.auth.data.UserInfoQQ;
import com.brisania.auth.data.UserInfoSina;
import com.brisania.auth.data.UserInfoWeChat;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginActivity extends BrisaniaBase implements View.OnClickListener {
	private static final String TAG = "OtherLoginActivity";
	private Context context;
	private TextView tvLeft;
	private ImageView ivAvatar;
	private TextView tvTitle;
	private TextView tvBinding;
	private EditText etNickName;
	/**
	 * Holds "weChat", "qq" or "sina". Only the matching user info field is filled from the Intent,
	 * so the other two stay null. Any other non-empty value matches no case in either switch, and
	 * the binding button then does nothing.
	 */
	private String from;
	private String openId;
	private String accessToken;
	/**
	 * Only read and sent for WeChat.
	 */
	private String unionid;
	private UserInfoWeChat userInfoWeChat;
	private UserInfoQQ userInfoQQ;
	private UserInfoSina userInfoSina;

	@Override
	public void onClick(View v) {
		// Taps that DoubleClickUtils reports as fast repeats are ignored, so one double tap cannot
		// start two check and bind chains.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.tv_left:
					finish();
					break;
				case R.id.tv_binding:
					// The text is trimmed. If the field is empty or only spaces, the nickname the
					// platform supplied is kept, and only non-empty input replaces it.
					String nickName = etNickName.getText().toString().trim();
					if (from == null || from.length() <= 0) {
						return;
					}
					switch (from) {
						case "weChat":
							if (nickName.length() > 0) {
								userInfoWeChat.setNickname(nickName);
							}
							handleUserInfoWeChat();
							break;
						case "qq":
							if (nickName.length() > 0) {
								userInfoQQ.setNickname(nickName);
							}
							handleUserInfoQQ();
							break;
						case "sina":
							if (nickName.length() > 0) {
								userInfoSina.setName(nickName);
							}
							handleUserInfoSina();
							break;
					}
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_login);
		initView();
		initDataSet();
		initEvent();
	}

	private void initView() {
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvBinding = (TextView) findViewById(R.id.tv_binding);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		etNickName = (EditText) findViewById(R.id.et_nike_name);
	}

	private void initDataSet() {
		context = this;
		// getDrawable(int) is the older Resources overload that takes no theme.
		tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_back), null, null, null);
		tvTitle.setText("完善资料");
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		if (from == null || from.length() <= 0) {
			return;
		}
		switch (from) {
			case "weChat":
				openId = intent.getStringExtra("openId");
				accessToken = intent.getStringExtra("accessToken");
				unionid = intent.getStringExtra("unionid");
				userInfoWeChat = (UserInfoWeChat) intent.getSerializableExtra("userInfoWeChat");
				String nickName = "";
				// Takes the nickname's ISO-8859-1 bytes and reads them back as UTF-8, which
				// repairs UTF-8 text that had been read as Latin-1. Only the displayed text is
				// converted, not userInfoWeChat itself. If the charset lookup throws, the field is
				// left empty.
				try {
					nickName = new String(userInfoWeChat.getNickname().getBytes("iso-8859-1"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				etNickName.setText(nickName);
				// imageLoader comes from BrisaniaBase and loads the platform's avatar URL into the
				// view.
				imageLoader.displayImage(userInfoWeChat.getHeadimgurl(), ivAvatar);
				break;
			case "qq":
				openId = intent.getStringExtra("openId");
				accessToken = intent.getStringExtra("accessToken");
				userInfoQQ = (UserInfoQQ) intent.getSerializableExtra("userInfoQQ");
				etNickName.setText(userInfoQQ.getNickname());
				imageLoader.displayImage(userInfoQQ.getFigureurl_qq_2(), ivAvatar);
				break;
			case "sina":
				openId = intent.getStringExtra("openId");
				accessToken = intent.getStringExtra("accessToken");
				userInfoSina = (UserInfoSina) intent.getSerializableExtra("userInfoSina");
				etNickName.setText(userInfoSina.getName());
				imageLoader.displayImage(userInfoSina.getProfile_image_url(), ivAvatar);
				break;
		}
	}

	private void initEvent() {
		tvLeft.setOnClickListener(this);
		tvBinding.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
	}

	/**
	 * Each handler shows the loading dialog before any request is queued, and the network
	 * callbacks in checkNickname and otherLoginBinding are what dismiss it. The openId, not the
	 * access token, goes into the request's token.
	 */
	private void handleUserInfoWeChat() {
		showLoadingProgressDialog();
		OtherBindRequest otherBindRequest = new OtherBindRequest();
		otherBindRequest.setAppId("1");
		otherBindRequest.setToken(openId);
		otherBindRequest.setUnionid(unionid);
		otherBindRequest.setPlatform("weixin");
		otherBindRequest.setBindingType("new");
		otherBindRequest.setNickname(userInfoWeChat.getNickname());
		otherBindRequest.setPhoto(userInfoWeChat.getHeadimgurl());
		// WeChat's sex is passed in as is, while the Sina and QQ handlers parse a gender string.
		otherBindRequest.setGender(userInfoWeChat.getSex());
		checkNickname(otherBindRequest);
	}

	private void handleUserInfoSina() {
		showLoadingProgressDialog();
		OtherBindRequest otherBindRequest = new OtherBindRequest();
		otherBindRequest.setAppId("1");
		otherBindRequest.setToken(openId);
		otherBindRequest.setPlatform("sina");
		otherBindRequest.setBindingType("new");
		otherBindRequest.setNickname(userInfoSina.getName());
		otherBindRequest.setPhoto(userInfoSina.getProfile_image_url());
		// If the gender string is not a decimal integer, Integer.parseInt throws
		// NumberFormatException here, after the loading dialog is already showing.
		otherBindRequest.setGender(Integer.parseInt(userInfoSina.getGender()));
		checkNickname(otherBindRequest);
	}


	private void handleUserInfoQQ() {
		showLoadingProgressDialog();
		OtherBindRequest otherBindRequest = new OtherBindRequest();
		otherBindRequest.setAppId("1");
		otherBindRequest.setToken(openId);
		otherBindRequest.setPlatform("qq");
		otherBindRequest.setBindingType("new");
		otherBindRequest.setNickname(userInfoQQ.getNickname());
		otherBindRequest.setPhoto(userInfoQQ.getFigureurl_qq_2());
		otherBindRequest.setGender(Integer.parseInt(userInfoQQ.getGender()));
		checkNickname(otherBindRequest);
	}

	private void checkNickname(final OtherBindRequest otherBindRequest) {
		// The nickname is percent-encoded for the query, so for example "a b" is sent as "a%20b".
		String url = String.format("http://www.service.example/api/user/check/nickname?nickname=%s", android.net.Uri.encode(otherBindRequest.getNickname()));
		BrisaniaHttpGet brisaniaHttpPost = new BrisaniaHttpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing "status" key and a false value are both treated as a taken
					// nickname. Unparseable JSON only closes the dialog and shows no hint.
					if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
						otherLoginBinding(otherBindRequest);
					} else {
						dismissProgressDialog();
						showBrisaniaHintLast("此昵称已经被使用，请更换");
					}
				} catch (JSONException e) {
					dismissProgressDialog();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				dismissProgressDialog();
			}
		});
		brisaniaHttpPost.setTag("checkNickname");
		BrisaniaVolley.addRequest(brisaniaHttpPost);
	}

	private void otherLoginBinding(OtherBindRequest otherBindRequest) {
		String url = "http://www.service.example/binding/user";
		BrisaniaHttpPost brisaniaHttpPost = new BrisaniaHttpPost(url, otherBindRequest, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// the body carries access codes, so only its length is logged
				CustomLog.e(TAG, "response length: " + (response == null ? 0 : response.length()));
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					// Unknown JSON properties are ignored, so extra server fields do not fail
					// parsing. Only an errorCode of exactly "0" counts as success.
					UserView user = objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(response, UserView.class);
					if (user != null && user.getErrorCode() != null && user.getErrorCode().equals("0")) {
						///设置用户缓存信息
						PreferencesUtils.putString(getApplicationContext(), "UserView", BrisaniaHelper.getJsonString(user));
						CustomLog.e(TAG,"uid: "+user.getUserId());
						PreferencesUtils.putLong(context, "uid", user.getUserId());
						if (user.getUserAttachmentId() != null) {
							// An attachment id of 0 or 1 is stored as 1, and any other id is
							// stored unchanged. A null id writes nothing, so an earlier stored
							// value stays.
							if (user.getUserAttachmentId() == 0 || user.getUserAttachmentId() == 1) {
								PreferencesUtils.putLong(context, "UAttachmentId", 1L);
							} else {
								PreferencesUtils.putLong(context, "UAttachmentId", user.getUserAttachmentId());
							}
						}
						PreferencesUtils.putString(context, "nickname", user.getUserNickname());
						// The same nickname is written under both "nickname" and "user".
						PreferencesUtils.putString(context, "user", user.getUserNickname());
						PreferencesUtils.putString(getApplicationContext(), "Access", user.getAccess());
						PreferencesUtils.putString(getApplicationContext(), "Access_code", user.getAccess_code());
						// The access codes go into both the requestHeaders and volleyHeaders
						// collections of BrisaniaApi. Requests sent later through either one then
						// carry the new login.
						BrisaniaApi.requestHeaders.set("Ucenter-VerifyCode", user.getAccess());
						BrisaniaApi.requestHeaders.set("Ucenter-Code", user.getAccess_code());
						BrisaniaApi.volleyHeaders.put("Ucenter-VerifyCode", user.getAccess());
						BrisaniaApi.volleyHeaders.put("Ucenter-Code", user.getAccess_code());
						///发送绑定成功的广播
						Intent otherLoginIntent = new Intent("com.brisania.action.other.login");
						otherLoginIntent.putExtra("item", "binding");
						sendBroadcast(otherLoginIntent);
						finish();
					} else {
						if (user != null) {
							showBrisaniaHintLast(user.getErrorReason());
						} else {
							showBrisaniaHintLast("服务器繁忙，请稍后再试");
						}
					}
				} catch (IOException e) {
					// Malformed or unreadable JSON is only logged and shows no hint, but the
					// dialog is still dismissed below.
					e.printStackTrace();
				}
				// Placed after the try so that it runs for success, server errors and parse
				// failures alike.
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// A network or HTTP failure leaves the activity open with the nickname intact, so
				// the user can tap the button again.
				dismissProgressDialog();
			}
		});
		brisaniaHttpPost.setTag("otherLoginBinding");
		BrisaniaVolley.addRequest(brisaniaHttpPost);
	}
}
