/*
 * Runs the login screen: it signs a user in by account and password, or through QQ or Weibo, and
 * on success stores the returned user record and credentials in preferences, copies the
 * credentials into the shared request headers and opens the main screen. onCreate binds the views,
 * then initDataSet sets the context field, pre-fills the last user name, jumps straight to the
 * main screen when a user id and both access values are already stored, and lays a swipeable
 * welcome pager over the form on first launch. The password, QQ and Weibo paths each end in a POST
 * to the same login endpoint. An errorCode "0" reply goes through the same storing steps before
 * loginSuccess. The WeChat path only sends an authorization request to the WeChat app.
 * Registration results and the "weChatLogin" or "binding" broadcasts re-enter loginSuccess after
 * reading the stored uid.
 */
package com.brisania.auth.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.BrisaniaApplication;
import com.brisania.App.BrisaniaHelper;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.animation.DepthPageTransformer;
import com.brisania.auth.data.UserInfoQQ;
import com.brisania.auth.data.UserInfoSina;
import com.brisania.common.JPushCustomUtil;
import com.brisania.common.ViewHandleUtils;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.http.rest.Login;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.welcome.adapter.WelcomePagerAdapter;
import com.brisania.xutils.DoubleClickUtils;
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
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class LoginActivity extends BrisaniaBase implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Request code for RegisterActivity; onActivityResult acts only on an OK result that carries
     * this code.
     */
    private static final int REQ_REGISTER = 233;
    /**
     * Assigned to this activity at the start of initDataSet. onResume and all the callbacks use
     * it, which works because onCreate completes before onResume runs.
     */
    private Context context;
    /**
     * Drawable ids of the welcome pages; the array length fixes both the pager's page count and
     * the number of indicator dots.
     */
    private int[] welcomes;
    /**
     * One indicator dot per welcome page, recoloured by onPageSelected so only the current page's
     * dot is blue.
     */
    private ImageView[] ivPoints;
    private ImageView ivPoint;
    private LinearLayout viewPoints;
    private TextView tvSkip;
    /**
     * True once a drag on the welcome pager has started and no page switch has begun; reaching the
     * idle state while it is still true removes the overlay.
     */
    private boolean endPage;
    private RelativeLayout rlLogin;
    private EditText etAccount;
    private EditText etPassword;
    private TextView tvLogin;
    private TextView tvRegister;
    private TextView tvFindPassword;
    private ImageView ivWeChatLogin;
    /**
     * Created and registered once in onResume, unregistered in onDestroy.
     */
    private BrisaniaLoginReceiver brisaniaLoginReceiver;
    private long exitTime = 0;
    private String userName;
    /**
     * User id behind the push alias built in loginSuccess; it is read from preferences, where 0
     * means no stored login.
     */
    private long uid;
    private long timeLineId;
    /**
     * Request body of the last password login; the QQ and Weibo paths build a local Login that
     * shadows this field.
     */
    private Login loginInfo;
    /**
     * Parsed reply of the last password login; the QQ and Weibo paths parse into a local variable
     * that shadows this field.
     */
    private UserView userInfo;
    /* QQ 登录 */
    private Tencent tencent;
    private ImageView ivQQLogin;
    /**
     * Filled by whichever third-party flow ran last: openId is the QQ openid or the decimal Weibo
     * uid, sent as the login token and forwarded with accessToken to OtherLoginActivity.
     */
    private String openId, accessToken;
    /**
     * Nickname, gender code and avatar URL read from QQ; handed to OtherLoginActivity when the
     * server reply is not errorCode "0".
     */
    private UserInfoQQ userInfoQQ;
    /* SINA 登录 */
    private ImageView ivSinaLogin;
    private UserInfoSina userInfoSina;
    /**
     * Built on the first Weibo login and kept, so onActivityResult can pass the SSO result to the
     * same handler.
     */
    private SsoHandler ssoHandler;
    /* WeChat 登录 */
    private IWXAPI wxApi;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initView has to run first, because initDataSet and initEvent both dereference the view
        // fields it assigns.
        initView();

        initDataSet();

        initEvent();

    }


    @Override
    public void onClick(View view) {
        // Taps that DoubleClickUtils reports as too fast are dropped, so one tap cannot send two
        // login requests or open a screen twice.
        if (!DoubleClickUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.tv_login:
                    startLogin();
                    break;
                case R.id.tv_register:
                    jumpToRegister();
                    break;
                case R.id.tv_find_password:
                    findPassword();
                    break;
                case R.id.iv_qq_login:
                    startQQLogin();
                    break;
                case R.id.iv_sina_login:
                    startSinaLogin();
                    break;
                case R.id.iv_we_chat_login:
                    startWeChatLogin();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check stops a repeated onResume from registering a second receiver. The field
        // is never cleared, so the receiver stays registered until onDestroy.
        if (brisaniaLoginReceiver == null) {
            brisaniaLoginReceiver = new BrisaniaLoginReceiver();
            IntentFilter mActionFilter = new IntentFilter("com.brisania.action.other.login");
            // Because of BrisaniaApplication.BROADCAST_PERMISSION, only senders that hold that
            // permission can deliver the "com.brisania.action.other.login" action to this
            // receiver.
            context.registerReceiver(brisaniaLoginReceiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Covers the case where the activity is destroyed without onResume ever running, as when
        // initDataSet calls finish during onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (brisaniaLoginReceiver != null) {
            context.unregisterReceiver(brisaniaLoginReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if(ssoHandler != null ){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_REGISTER:
                    // After a successful registration the uid is read back from preferences, with
                    // 0 when none is stored, and the user is logged in without another request.
                    uid = PreferencesUtils.getLong(context, "uid", 0);
                    loginSuccess();
                    break;
            }
        }
    }

    /**
     * QQ登录
     */
    private void startQQLogin() {
        // Without a network only the hint is shown, and no QQ call is made.
        boolean netWorkOk = NetWork.isNetworkConnected(context);
        if (!netWorkOk) {
            showBrisaniaHintLast(getString(R.string.NET_BAD));
        } else {
            if (tencent == null) {
                // Created lazily and reused by later taps and by getUserInfoQQ.
                tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", context);
            }
            // Asks for the "all" scope. The reply JSON supplies the openid and access_token that
            // the server login and OtherLoginActivity use.
            tencent.login(this, "all", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    try {
                        // The response is turned back into JSON from its string form. A missing
                        // openid or access_token key throws JSONException, which is only printed,
                        // so no dialog opens and the flow stops.
                        JSONObject object = new JSONObject(response.toString());
                        openId = object.getString("openid");
                        accessToken = object.getString("access_token");
                        // Only a non-empty openid goes on to the profile lookup. The dialog opened
                        // here stays up until getUserInfoQQ or the qqLogin reply closes it.
                        if (openId != null && openId.length() > 0) {
                            showLoadingProgressDialog();
                            getUserInfoQQ();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    // Prefixing "" makes a null error message show as the text "null" instead of
                    // throwing.
                    showBrisaniaCenterToast("" + uiError.errorMessage);
                }

                @Override
                public void onCancel() {
                    showBrisaniaCenterToast("取消登录");
                }
            });
        }
    }

    /**
     * 新浪微博登录
     */
    private void startSinaLogin() {
        boolean netWorkOk = NetWork.isNetworkConnected(context);
        if (!netWorkOk) {
            showBrisaniaHintLast(getString(R.string.NET_BAD));
        } else {
            if (ssoHandler == null) {
                // The AuthInfo and SsoHandler are built once, so every later tap and
                // onActivityResult use the same handler.
                AuthInfo authInfo = new AuthInfo(context, "YOUR_SINA_APP_KEY", "http://www.babyapp.example", "email");
                ssoHandler = new SsoHandler(this, authInfo);
            }
            // authorizeClientSso needs the Weibo client app; when it is missing the user only sees
            // a toast.
            if (!ssoHandler.isWeiboAppInstalled()) {
                showBrisaniaCenterToast("您还没有安装微博客户端");
            } else {
                ssoHandler.authorizeClientSso(new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        showLoadingProgressDialog();
                        // 从 Bundle 中解析 Token
                        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                        // With an invalid session the dialog is closed, and a toast shows the
                        // bundle's "code" value if one is present.
                        if (accessToken.isSessionValid()) {
                            // Weibo gives the uid as a string. parseLong turns it into the long
                            // that UsersAPI.show needs, and its decimal form becomes openId, e.g.
                            // "12345" → 12345 → "12345".
                            final long uid = Long.parseLong(accessToken.getUid());
                            openId = String.valueOf(uid);
                            // The field has to be qualified because the local Oauth2AccessToken
                            // named accessToken shadows it.
                            LoginActivity.this.accessToken = accessToken.getToken();
                            UsersAPI mUsersAPI = new UsersAPI(context, "YOUR_SINA_APP_KEY", accessToken);
                            mUsersAPI.show(uid, new RequestListener() {
                                @Override
                                public void onComplete(String response) {
                                    // An empty reply skips everything except closing the dialog
                                    // below.
                                    if (!TextUtils.isEmpty(response)) {
                                        User user = User.parse(response);
                                        if (user != null) {
                                            userInfoSina = new UserInfoSina();
                                            // Weibo gender "m" becomes "1". "f", any other value
                                            // or null becomes "0", the same codes the QQ path
                                            // produces.
                                            if (user.gender != null && user.gender.equals("m")) {
                                                userInfoSina.setGender("1");
                                            } else {
                                                userInfoSina.setGender("0");
                                            }
                                            userInfoSina.setName(user.screen_name);
                                            userInfoSina.setProfile_image_url(user.profile_image_url);
                                            // sinaLogin queues the server request and returns at
                                            // once without waiting for the reply.
                                            sinaLogin();
                                        } else {
                                            showBrisaniaCenterToast("" + response);
                                        }
                                    }
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onWeiboException(WeiboException e) {
                                    // The exception message is parsed into ErrorInfo, and a toast
                                    // appears only when that gives non-empty text.
                                    ErrorInfo info = ErrorInfo.parse(e.getMessage());
                                    if (info != null && info.toString().length() > 0) {
                                        showBrisaniaCenterToast(info.toString());
                                    }
                                    dismissProgressDialog();
                                }
                            });
                        } else {
                            dismissProgressDialog();
                            String code = values.getString("code");
                            if (!TextUtils.isEmpty(code)) {
                                showBrisaniaCenterToast("授权失败： " + code);
                            }
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        // This catches failures of the authorization step itself; no dialog has
                        // been opened yet, so none is closed.
                        ErrorInfo info = ErrorInfo.parse(e.getMessage());
                        if (info != null && info.toString().length() > 0) {
                            showBrisaniaCenterToast(info.toString());
                        }
                    }

                    @Override
                    public void onCancel() {
                        showBrisaniaCenterToast("取消登录");
                    }
                });
            }
        }
    }

    /**
     * 微信登录
     */
    private void startWeChatLogin() {
        boolean netWorkOk = NetWork.isNetworkConnected(context);
        if (!netWorkOk) {
            showBrisaniaHintLast(getString(R.string.NET_BAD));
        } else {
            if (wxApi == null) {
                // Created once and reused, and registerApp runs again on every attempt before
                // sendReq.
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
            }
            if (!wxApi.isWXAppInstalled()) {
                showBrisaniaCenterToast("您还没有安装微信");
            } else {
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks for profile access. The state value appends the current
                // time in milliseconds, so each request carries a different state. Nothing in this
                // method waits for or reads the WeChat reply.
                req.scope = "snsapi_userinfo";
                req.state = "session" + System.currentTimeMillis();
                wxApi.sendReq(req);
            }
        }
    }

    /**
     * 开始登录
     */
    private void startLogin() {
        // Checks the network with the application context, unlike the third-party paths, which use
        // the activity.
        boolean netWorkOk = NetWork.isNetworkConnected(getApplicationContext());
        if (!netWorkOk) {
            showBrisaniaHintLast(getString(R.string.NET_BAD));
        } else {
            // The trimmed account is saved under "account" before login checks it, so even an
            // empty entry overwrites the stored value.
            PreferencesUtils.putString(LoginActivity.this, "account", etAccount.getText().toString().trim());
            login();
        }
    }

    /**
     * 获得QQ用户信息
     */
    private void getUserInfoQQ() {
        // Runs only with a valid QQ session; otherwise no profile request is made.
        if (tencent != null && tencent.isSessionValid()) {
            UserInfo userInfo = new UserInfo(LoginActivity.this, tencent.getQQToken());
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onError(UiError uiError) {
                    dismissProgressDialog();
                    showBrisaniaCenterToast("" + uiError.errorMessage);
                }

                @Override
                public void onComplete(Object response) {
                    try {
                        // The reply is cast to a JSONObject. Any missing key makes getString
                        // throw, which the catch below handles by closing the dialog.
                        JSONObject object = ((JSONObject) response);
                        userInfoQQ = new UserInfoQQ();
                        userInfoQQ.setNickname(object.getString("nickname"));
                        // The QQ gender text "男" maps to "1" and any other value to "0".
                        if (object.getString("gender") != null && object.getString("gender").equals("男")) {
                            userInfoQQ.setGender("1");
                        } else {
                            userInfoQQ.setGender("0");
                        }
                        userInfoQQ.setFigureurl_qq_2(object.getString("figureurl_qq_2"));
                        // qqLogin is reached only after all three profile fields have been read.
                        qqLogin();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }

                @Override
                public void onCancel() {
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * 新浪微博开放平台登录
     */
    private void sinaLogin() {
        showLoadingProgressDialog();
        String url = "http://www.babyapp.example/login/rest";

        // The server is asked by openId alone: the token holds the Weibo uid, and loginType and
        // platform are both "sina". No account or password is sent.
        Login loginInfo = new Login();
        loginInfo.setAppId("1");
        loginInfo.setToken(openId);
        loginInfo.setLoginType("sina");
        loginInfo.setPlatform("sina");
        loginInfo.setOsType("android");

        BrisaniaHttpPost mHttpPost = new BrisaniaHttpPost(url, loginInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    UserView userInfo = new ObjectMapper().readValue(response, UserView.class);
                    // errorCode "0" means the server returned an account. Its raw JSON, id,
                    // attachment id, nickname (under "nickname" and also "user", which pre-fills
                    // the account field next time) and both access values are saved. The access
                    // values also go into both header stores, so later RestTemplate and Volley
                    // requests carry Ucenter-VerifyCode and Ucenter-Code.
                    if (userInfo != null && userInfo.getErrorCode().equals("0")) {
                        PreferencesUtils.putString(context, "UserView", response);
                        PreferencesUtils.putLong(context, "uid", userInfo.getUserId());
                        PreferencesUtils.putLong(context, "UAttachmentId", userInfo.getUserAttachmentId());
                        PreferencesUtils.putString(context, "nickname", userInfo.getUserNickname());
                        PreferencesUtils.putString(context, "user", userInfo.getUserNickname());
                        PreferencesUtils.putString(context, "Access", userInfo.getAccess());
                        PreferencesUtils.putString(context, "Access_code", userInfo.getAccess_code());
                        BrisaniaApi.requestHeaders.set("Ucenter-VerifyCode", userInfo.getAccess());
                        BrisaniaApi.requestHeaders.set("Ucenter-Code", userInfo.getAccess_code());
                        BrisaniaApi.volleyHeaders.put("Ucenter-VerifyCode", userInfo.getAccess());
                        BrisaniaApi.volleyHeaders.put("Ucenter-Code", userInfo.getAccess_code());
                        uid = userInfo.getUserId();
                        loginSuccess();
                    } else {
                        // Any other errorCode opens OtherLoginActivity with "from" = "sina", the
                        // token, the openId and the Weibo profile, and this screen stays open.
                        dismissProgressDialog();
                        Intent intent = new Intent(context, OtherLoginActivity.class);
                        intent.putExtra("from", "sina");
                        intent.putExtra("accessToken", accessToken);
                        intent.putExtra("openId", openId);
                        intent.putExtra("userInfoSina", userInfoSina);
                        startActivity(intent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    dismissProgressDialog();

                    PromptTool.showNetWorkToast(LoginActivity.this, R.string.bad_network);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();

                volleyError.printStackTrace();

                PromptTool.showNetWorkToast(LoginActivity.this, R.string.bad_network);
            }
        });

        mHttpPost.setTag("otherLogin");
        BrisaniaVolley.addRequest(mHttpPost);
    }

    /**
     * 腾讯开放平台登录
     */
    private void qqLogin() {
        // No dialog is opened here; the one opened in the QQ login callback is still showing and
        // gets closed in the branches below.
        String url = "http://www.babyapp.example/login/rest";

        Login loginInfo = new Login();
        loginInfo.setAppId("1");
        loginInfo.setToken(openId);
        loginInfo.setLoginType("qq");
        loginInfo.setPlatform("qq");
        loginInfo.setOsType("android");

        BrisaniaHttpPost mHttpPost = new BrisaniaHttpPost(url, loginInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    UserView userInfo = new ObjectMapper().readValue(response, UserView.class);
                    // Same storing steps as sinaLogin on errorCode "0". Otherwise
                    // OtherLoginActivity gets "from" = "qq" and userInfoQQ.
                    if (userInfo != null && userInfo.getErrorCode().equals("0")) {
                        PreferencesUtils.putString(context, "UserView", response);
                        PreferencesUtils.putLong(context, "uid", userInfo.getUserId());
                        PreferencesUtils.putLong(context, "UAttachmentId", userInfo.getUserAttachmentId());
                        PreferencesUtils.putString(context, "nickname", userInfo.getUserNickname());
                        PreferencesUtils.putString(context, "user", userInfo.getUserNickname());
                        PreferencesUtils.putString(context, "Access", userInfo.getAccess());
                        PreferencesUtils.putString(context, "Access_code", userInfo.getAccess_code());
                        BrisaniaApi.requestHeaders.set("Ucenter-VerifyCode", userInfo.getAccess());
                        BrisaniaApi.requestHeaders.set("Ucenter-Code", userInfo.getAccess_code());
                        BrisaniaApi.volleyHeaders.put("Ucenter-VerifyCode", userInfo.getAccess());
                        BrisaniaApi.volleyHeaders.put("Ucenter-Code", userInfo.getAccess_code());
                        uid = userInfo.getUserId();
                        loginSuccess();
                    } else {
                        dismissProgressDialog();
                        Intent intent = new Intent(context, OtherLoginActivity.class);
                        intent.putExtra("from", "qq");
                        intent.putExtra("accessToken", accessToken);
                        intent.putExtra("openId", openId);
                        intent.putExtra("userInfoQQ", userInfoQQ);
                        startActivity(intent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    dismissProgressDialog();

                    PromptTool.showNetWorkToast(LoginActivity.this, R.string.bad_network);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();

                volleyError.printStackTrace();

                PromptTool.showNetWorkToast(LoginActivity.this, R.string.bad_network);
            }
        });

        mHttpPost.setTag("otherLogin");
        BrisaniaVolley.addRequest(mHttpPost);
    }


    /**
     * 开始登录
     */
    private void login() {
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // Both fields are trimmed, so leading and trailing spaces never reach the server. If
        // either is empty after trimming, the user sees a toast and no request is made.
        if (account.length() < 1 || password.length() < 1) {
            showBrisaniaCenterToast("账号或者密码不能为空");
        } else {
            showLoadingProgressDialog();
            loginInfo = new Login();
            loginInfo.setAccount(account);
            loginInfo.setPassword(password);
            // loginType "meetstudio" marks a password login. Unlike the third-party paths it sets
            // no appId, token or osType.
            loginInfo.setLoginType("meetstudio");

            BrisaniaHttpPost mLoginPost = new BrisaniaHttpPost("http://www.babyapp.example/login/rest", loginInfo,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                userInfo = new ObjectMapper().readValue(response, UserView.class);
                                // On success this stores the same keys as the third-party paths,
                                // plus "UAttachmentUrl", which only this path saves.
                                if (userInfo != null && userInfo.getErrorCode().equals("0")) {
                                    PreferencesUtils.putString(LoginActivity.this, "UserView", response);
                                    PreferencesUtils.putLong(LoginActivity.this, "uid", userInfo.getUserId());
                                    PreferencesUtils.putLong(LoginActivity.this, "UAttachmentId",
                                            userInfo.getUserAttachmentId());
                                    PreferencesUtils.putString(LoginActivity.this, "UAttachmentUrl",
                                            userInfo.getAttachmentUrl());
                                    PreferencesUtils.putString(LoginActivity.this, "nickname", userInfo.getUserNickname());
                                    PreferencesUtils.putString(LoginActivity.this, "user", userInfo.getUserNickname());
                                    PreferencesUtils.putString(LoginActivity.this, "Access", userInfo.getAccess());
                                    PreferencesUtils.putString(LoginActivity.this, "Access_code", userInfo.getAccess_code());
                                    BrisaniaApi.requestHeaders.set("Ucenter-VerifyCode", userInfo.getAccess());
                                    BrisaniaApi.requestHeaders.set("Ucenter-Code", userInfo.getAccess_code());
                                    BrisaniaApi.volleyHeaders.put("Ucenter-VerifyCode", userInfo.getAccess());
                                    BrisaniaApi.volleyHeaders.put("Ucenter-Code", userInfo.getAccess_code());
                                    uid = userInfo.getUserId();
                                    loginSuccess();
                                } else if (userInfo != null) {
                                    dismissProgressDialog();
                                    showBrisaniaHintLast(userInfo.getErrorReason());
                                }
                            } catch (IOException e) {
                                dismissProgressDialog();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();

                    dismissProgressDialog();

                    PromptTool.showNetWorkToast(LoginActivity.this, R.string.bad_network);
                }
            });

            mLoginPost.setTag("login");
            BrisaniaVolley.addRequest(mLoginPost);
        }
    }

    /**
     * 登录成功
     */
    private void loginSuccess() {
        // The push alias is "brisania" followed by the decimal uid, e.g. uid 42 gives
        // "brisania42", and uid 0 gives "brisania0".
        JPushCustomUtil.setAlias(context, String.format("%s%s", "brisania", uid));
        JPushCustomUtil.setTag(context, "proTagLogin");
        Intent intentBrisania = new Intent(LoginActivity.this, BrisaniaMainActivity.class);
        // finish below removes this screen, so Back from the main screen does not return to the
        // login form.
        intentBrisania.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LoginActivity.this.dismissProgressDialog();
        LoginActivity.this.startActivity(intentBrisania);
        LoginActivity.this.finish();
    }

    /**
     * 注册
     */
    private void jumpToRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // The result arrives in onActivityResult under REQ_REGISTER.
        startActivityForResult(intent, REQ_REGISTER);
    }

    /**
     * 找回密码
     */
    private void findPassword() {
        Intent intent = new Intent(this, InputPhoneActivity.class);
        startActivity(intent);
    }

    /**
     * 监听登录
     */
    private class BrisaniaLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty "item" is ignored, and so is any value other than "weChatLogin" or
            // "binding". Both of those read the stored uid and call loginSuccess.
            String item = intent.getStringExtra("item");
            if (item != null && item.length() > 0) {
                switch (item) {
                    case "weChatLogin":
                        // The context parameter shadows the activity field; either one reaches the
                        // same preferences.
                        uid = PreferencesUtils.getLong(context, "uid", 0);
                        loginSuccess();
                        break;
                    case "binding":
                        uid = PreferencesUtils.getLong(context, "uid", 0);
                        loginSuccess();
                        break;
                }

            }
        }
    }
    /**
     * 进入欢迎页
     */
    private void addWelcome() {
        // Reset so a stale true value cannot dismiss the new overlay on its first idle state.
        endPage = false;
        // bg is a solid black view sized with -1 (MATCH_PARENT) in both directions, so it hides
        // the login form behind the pager.
        TextView bg = new TextView(this);
        final ViewPager mWelcomePager = new ViewPager(this);
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(this, welcomes);
        mWelcomePager.setAdapter(adapter);
        mWelcomePager.setPageTransformer(true, new DepthPageTransformer());
        bg.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#000000", 0));

        // Later children of a RelativeLayout draw above earlier ones, so the pager sits over bg,
        // and the dots and skip label go on top.
        rlLogin.addView(bg, new RelativeLayout.LayoutParams(-1, -1));
        rlLogin.addView(mWelcomePager);

        // One dot per page; the first starts blue because the pager opens on page 0.
        ivPoints = new ImageView[welcomes.length];
        viewPoints = new LinearLayout(this);
        for (int i = 0; i < welcomes.length; i++) {
            ivPoint = new ImageView(this);
            // Each dot is 20×20 px with 5 px padding on every side.
            ivPoint.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            ivPoint.setPadding(5, 5, 5, 5);
            ivPoints[i] = ivPoint;
            if (i == 0) {
                ivPoints[i].setImageDrawable(getResources().getDrawable(R.drawable.bg_round_blue));
            } else {
                ivPoints[i].setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
            }

            viewPoints.addView(ivPoints[i]);
        }

        // midBase is an empty view pinned bottom-centre, used as the reference for the LEFT_OF and
        // RIGHT_OF rules that follow.
        final TextView midBase = new TextView(this);
        tvSkip = new TextView(context);
        tvSkip.setText("跳过");
        tvSkip.setTextSize(22.0f);
        tvSkip.setTextColor(getResources().getColor(R.color.rgb_51_51_51));

        RelativeLayout.LayoutParams midBaseRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        midBaseRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        midBaseRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        midBaseRLP.bottomMargin = BrisaniaHelper.px2dim(30);
        rlLogin.addView(midBase, midBaseRLP);

        RelativeLayout.LayoutParams loginBtnRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loginBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        loginBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        loginBtnRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loginBtnRLP.addRule(RelativeLayout.LEFT_OF, midBase.getId());
        loginBtnRLP.leftMargin = BrisaniaHelper.px2dim(50);
        loginBtnRLP.rightMargin = BrisaniaHelper.px2dim(50);
        loginBtnRLP.bottomMargin = BrisaniaHelper.px2dim(30);

        RelativeLayout.LayoutParams registerBtnRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        registerBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        registerBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        registerBtnRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        registerBtnRLP.addRule(RelativeLayout.RIGHT_OF, midBase.getId());
        registerBtnRLP.leftMargin = BrisaniaHelper.px2dim(50);
        registerBtnRLP.rightMargin = BrisaniaHelper.px2dim(50);
        registerBtnRLP.bottomMargin = BrisaniaHelper.px2dim(30);

        RelativeLayout.LayoutParams tvSkipRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvSkipRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvSkipRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvSkipRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvSkipRLP.addRule(RelativeLayout.RIGHT_OF, midBase.getId());
        tvSkipRLP.rightMargin = BrisaniaHelper.px2dim(30);
        tvSkipRLP.bottomMargin = BrisaniaHelper.px2dim(30);
        // The skip label sits in the bottom-right corner with 30-unit right and bottom margins.
        rlLogin.addView(tvSkip, tvSkipRLP);

        RelativeLayout.LayoutParams viewPointsRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewPointsRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewPointsRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewPointsRLP.bottomMargin = BrisaniaHelper.px2dim(32);
        // The dots are centred at the bottom with a 32-unit margin, slightly above the skip
        // label's 30.
        rlLogin.addView(viewPoints, viewPointsRLP);

        // Skip removes the same four overlay views as the overscroll case below, which reveals the
        // login form from the layout.
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    rlLogin.removeView(mWelcomePager);
                    rlLogin.removeView(bg);
                    rlLogin.removeView(viewPoints);
                    rlLogin.removeView(tvSkip);
                }
            }
        });

        mWelcomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { //监听页面正在切换状态
                // Any scroll report at position 0 clears the flag, so a drag on the first page
                // does not dismiss the overlay.
                if (position == 0) {
                    endPage = false;
                }
            }

            @Override
            public void onPageSelected(int position) { //监听页面切换结束后
                if (position == 0) {
                    endPage = false;
                }
                // Every dot is set blue, then every dot except the selected one is set back to
                // unfocused. With 5 pages and position 2, only dot 2 stays blue.
                for (int i = 0; i < ivPoints.length; i++) {
                    ivPoints[i].setImageDrawable(getResources().getDrawable(R.drawable.bg_round_blue));
                    if (position != i) {
                        ivPoints[i].setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { //监听页面状态

                // DRAGGING sets the flag, and SETTLING clears it because a page switch is under
                // way. IDLE with the flag still set means the drag ended without a switch, such as
                // a swipe past the last page, and that removes the overlay.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) { //正在拖动
                    endPage = true;
                }
                if (state == ViewPager.SCROLL_STATE_SETTLING) { //页面正在切换状态
                    endPage = false;
                }

                if (endPage && state == ViewPager.SCROLL_STATE_IDLE) { //拖动后没有发生页面切换
                    rlLogin.removeView(mWelcomePager);
                    rlLogin.removeView(bg);
                    rlLogin.removeView(viewPoints);
                    rlLogin.removeView(tvSkip);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initDataSet() {
        // Must come first; every later step and callback that uses context depends on it.
        context = this;
        // Five welcome pages, so addWelcome builds five dots.
        welcomes = new int[]{R.drawable.welcome1, R.drawable.welcome2,
                R.drawable.welcome3, R.drawable.welcome4,
                R.drawable.welcome5};
        /*上次登录用户名*/
        userName = PreferencesUtils.getString(this, "user", "");
        // A stored name is placed in the account field with the cursor at its end and a cancel
        // icon on the right.
        if (!userName.isEmpty()) {
            etAccount.setText(userName);
            etAccount.setSelection(userName.length());
            etAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_cancel), null);
        }
        uid = PreferencesUtils.getLong(this, "uid", 0);
        timeLineId = PreferencesUtils.getLong(this, "tid", 0);
        // Auto-login needs a non-zero uid and both "Access" and "Access_code" stored. If the uid
        // is set but either value comes back null, only a network toast is shown and the user
        // stays on the form.
        if (uid != 0) {
            if (PreferencesUtils.getString(getApplicationContext(), "Access") == null
                    || PreferencesUtils.getString(getApplicationContext(), "Access_code") == null) {
                PromptTool.showNetWorkToast(this, R.string.bad_network);
            } else {
                Intent intentBrisania = new Intent(this, BrisaniaMainActivity.class);
                intentBrisania.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentBrisania);
                // finish does not end this method, so the first-launch check below still runs.
                finish();
            }
        }
        // 游客标签
        if (PreferencesUtils.getBoolean(context, "firstLogin", true)) {
            PreferencesUtils.putBoolean(context, "firstLogin", false);
            JPushCustomUtil.setTag(context, "proTagVisitor");
            // 添加引导启动页
            addWelcome();
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // All six tappable views go through onClick and its double-click guard.
        tvLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvFindPassword.setOnClickListener(this);
        ivWeChatLogin.setOnClickListener(this);
        ivQQLogin.setOnClickListener(this);
        ivSinaLogin.setOnClickListener(this);

        ViewHandleUtils.etHandle(this, etAccount, 300);
        ViewHandleUtils.etHandle(this, etPassword, 300);

        // The Done key on the password field runs startLogin directly, with the network check but
        // without the double-click guard. Returning false leaves the action unconsumed, so default
        // IME handling still runs.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    startLogin();
                }
                return false;
            }
        });


    }

    /**
     * 找到各个组件
     */
    private void initView() {
        // Needs setContentView to have run first, because every id is looked up in activity_login.
        rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvFindPassword = (TextView) findViewById(R.id.tv_find_password);
        ivWeChatLogin = (ImageView) findViewById(R.id.iv_we_chat_login);
        ivQQLogin = (ImageView) findViewById(R.id.iv_qq_login);
        ivSinaLogin = (ImageView) findViewById(R.id.iv_sina_login);
    }

    /**
     * 发送找回密码请求
     */
    private class BrisaniaHttpFindPwd extends AsyncTask<Login, Void, UserView> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request starts; onPostExecute closes the dialog
            // again.
            showLoadingProgressDialog();
        }

        @Override
        protected UserView doInBackground(Login... loginParams) {
            UserView userViewInfo;

            try {
                // Only the first Login argument is sent, together with requestHeaders.
                HttpEntity<Login> requestEntity = new HttpEntity<>(loginParams[0], requestHeaders);

                RestTemplate mTemplate = new RestTemplate();
                // The String and Jackson converters are appended, so the JSON reply can be mapped
                // straight to UserView.
                mTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                mTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                ResponseEntity<UserView> response = mTemplate.exchange("http://www.babyapp.example/openmobile/password/forget",
                        HttpMethod.POST, requestEntity, UserView.class);

                // The status is kept for onPostExecute. RestTemplate's default error handler
                // throws RestClientException subclasses for 4xx and 5xx replies, so those also end
                // up as -1.
                mHttpStatusCode = response.getStatusCode().value();

                userViewInfo = response.getBody();

            } catch (RestClientException e) {
                mHttpStatusCode = -1;
                userViewInfo = null;
            }

            return userViewInfo;
        }

        @Override
        protected void onPostExecute(UserView userInfo) {

            dismissProgressDialog();

            // -1 shows the network toast. Status 200 with errorCode "0" shows the email-sent
            // toast. Any other non-null body shows the network toast, and no body at all shows the
            // busy hint.
            if (mHttpStatusCode == -1) {
                PromptTool.showNetWorkToast(LoginActivity.this, R.string.bad_network);
            } else if (mHttpStatusCode == 200 && userInfo != null && userInfo.getErrorCode().equals("0")) {
                PromptTool.showFinishToast(LoginActivity.this, R.string.text_email_sended);
            } else if (userInfo != null) {
                PromptTool.showNetWorkToast(LoginActivity.this, R.string.bad_network);
            } else {
                showBrisaniaHintLast("服务器繁忙，请稍后再试");
            }
        }
    }

}
