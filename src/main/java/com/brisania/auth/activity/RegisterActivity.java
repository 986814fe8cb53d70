/*
 * Registers a new account from a phone number, SMS captcha, password and nickname. Tapping the
 * captcha button posts the phone number through Volley. On success the reply's message is saved in
 * preferences, and a background thread drives a 60-second button countdown through mHandler. A
 * TextWatcher on the captcha field compares the MD5 of the input with that saved value and sets
 * isCaptchaRight, which register() requires before it starts the BrisaniaHttpRegister AsyncTask.
 * On a good reply the task persists the user and access codes, puts the codes into the shared API
 * headers and finishes with RESULT_OK.
 */
package com.brisania.auth.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.common.ViewHandleUtils;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaApi;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.http.rest.Captcha;
import com.brisania.http.rest.Login;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class RegisterActivity extends BrisaniaBase implements View.OnClickListener {
	private static final String TAG = "RegisterActivity";
	private TextView tvGetCaptcha,tvLeft;
	private TextView tvTitle,tvRegister;
	private EditText etCaptcha,etNickname,etPhone,etPassword;
	private ImageView ivRight;

	/**
	 * Set only by the captcha watcher; register() refuses to submit while it is false.
	 */
	private boolean isCaptchaRight = false;
	private final Context context = this;
	/**
	 * RESEND_CAPTCHA is the message code the countdown thread sends to mHandler; TIME_COUNT_DOWN
	 * is the countdown length in seconds.
	 */
	private final int RESEND_CAPTCHA = 4,TIME_COUNT_DOWN = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initViews();
		initDataSet();
		initEvent();
	}

	@Override
	public void onClick(View v) {
		// Taps that DoubleClickUtils judges too soon after the previous one are dropped, so a
		// rapid double tap does not fire the action twice.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_left:	//返回
				finish();

				// Hides the soft keyboard for every input field on this screen.
				ViewHandleUtils.deleteKeyBoard(context,etCaptcha);
				ViewHandleUtils.deleteKeyBoard(context,etNickname);
				ViewHandleUtils.deleteKeyBoard(context,etPhone);
				ViewHandleUtils.deleteKeyBoard(context,etPassword);
				
				break;
			case R.id.tv_get_captcha:	//发送验证码
				ivRight.setVisibility(View.GONE);
				// Hides the tick and saves the current captcha text under the key the watcher
				// compares against; a successful captcha reply later replaces this value.
				PreferencesUtils.putString(this, "captcha", etCaptcha.getText().toString().trim());

				getCaptcha();

				break;
			case R.id.tv_register:	//注册
				register();
				break;
			default:break;
			}
		}
	}

	private void getCaptcha() {
		String phone = etPhone.getText().toString().trim();
		// A request is sent only for a number accepted by BrisaniaHelper.isMobileNumber; otherwise
		// a toast asks for a valid number.
		if (BrisaniaHelper.isMobileNumber(phone)) {
			showProgressDialog("正在获取验证码");
			Captcha params = new Captcha();
			params.setAccount(phone);

			BrisaniaHttpPost post = new BrisaniaHttpPost("http://www.service.example/text/send/regist", params, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissProgressDialog();
							try {
								// The reply is parsed as Captcha JSON; a parse failure only prints
								// the trace, and the dialog is already dismissed by then.
								Captcha captcha = new ObjectMapper().readValue(response,Captcha.class);
								if (captcha.getStatus()) {
									countDown(TIME_COUNT_DOWN);//倒计时1分钟

									String msg = captcha.getMsg();
									// On success the server message becomes the captcha reference
									// that the watcher checks MD5 digests against.
									PreferencesUtils.putString(context, "captcha", msg);

									showBrisaniaCenterToast("获取验证码成功");
								}else {
									showBrisaniaCenterToast(captcha.getMsg());
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							dismissProgressDialog();
							PromptTool.showNetWorkToast(context,R.string.bad_network);
						}
					}
					);	
			BrisaniaVolley.addRequest(post);
		}else {
			showBrisaniaCenterToast("请输入正确的手机号码");
		}
	}

	/**
	 * The worker thread sleeps one second per step and posts i from num down to 1. With num 60,
	 * the handler shows 59 after the first second and resets the button when arg1 reaches 1.
	 */
	private void countDown(final int num) {
		new Thread(new Runnable() {
			int i = num;

			@Override
			public void run() {
				for (; i > 0; i--) {
					try {
						Thread.sleep(1000);

						Message msg = mHandler.obtainMessage();
						msg.what = RESEND_CAPTCHA;
						msg.arg1 = i;
						msg.sendToTarget();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void register(){
		String captcha = etCaptcha.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		String nickname = etNickname.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();

		// Checks run in order and only the first failure is shown: phone, then a six-character
		// captcha the watcher has confirmed, then a 6 to 32 character password, then a non-empty
		// nickname.
		if (!BrisaniaHelper.isMobileNumber(phone)) {
			showBrisaniaCenterToast("请填写手机号");
		}else if (captcha.length() != 6 || !isCaptchaRight) {
			showBrisaniaCenterToast("验证码不正确");
		}else if (password.length() < 6 || password.length() > 32) {
			showBrisaniaCenterToast("请输入6-32位密码");
		}else if (nickname.length() <= 0) {
			showBrisaniaCenterToast("请填写您的昵称");
		}else {
			Login params = new Login();
			params.setNickname(nickname);
			params.setAccount(phone);
			params.setPassword(password);
			params.setAppId("1");

			// From API 11 on, executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in
			// parallel instead of on the serial default executor.
			if (Build.VERSION.SDK_INT >= 11) {
				new BrisaniaHttpRegister().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			}else {
				new BrisaniaHttpRegister().execute(params);
			}
		}
	}

	private void initViews() {
		tvGetCaptcha = (TextView) findViewById(R.id.tv_get_captcha);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvRegister = (TextView) findViewById(R.id.tv_register);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		etCaptcha = (EditText) findViewById(R.id.et_captcha);
		etPassword = (EditText) findViewById(R.id.et_password);
		etNickname = (EditText) findViewById(R.id.et_nike_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		
		ivRight = (ImageView) findViewById(R.id.iv_right);
	}

	private void initDataSet() {
		tvTitle.setText(getResources().getString(R.string.register));
	}

	private void initEvent() {
		tvLeft.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvGetCaptcha.setOnClickListener(this);
		
		etCaptcha.addTextChangedListener(watcher);
		ViewHandleUtils.etHandle(RegisterActivity.this,etPassword,300);
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String captcha = etCaptcha.getText().toString().trim();
			// Re-evaluated on every edit, so changing any character after a match clears
			// isCaptchaRight and hides the tick. The stored value falls back to a single space
			// when the key is missing.
			if (PreferencesUtils.getString(context, "captcha", " ").equals(BrisaniaHelper.MD5(captcha))) {
				isCaptchaRight = true;
				ivRight.setVisibility(View.VISIBLE);
			}else {
				isCaptchaRight = false;
				ivRight.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Posts the Login body with RestTemplate off the UI thread. doInBackground records the HTTP
	 * status in mHttpStatusCode, and onPostExecute reads that status to choose the outcome.
	 */
	private class BrisaniaHttpRegister extends AsyncTask<Login, Void, UserView> {
		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected UserView doInBackground(Login... params) {
			ResponseEntity<UserView> response = null;
			UserView result = null;
			try {
				HttpEntity<Login> requestEntity = new HttpEntity<>(params[0], requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

				response = restTemplate.exchange("http://www.service.example/regist", HttpMethod.POST, requestEntity, UserView.class);
				mHttpStatusCode = response.getStatusCode().value();
				result = response.getBody();
			} catch (RestClientException e) {
				// -1 marks a failed exchange and makes onPostExecute show the bad-network face.
				// With RestTemplate's default error handler, 4xx and 5xx replies also throw here
				// and end up as -1.
				mHttpStatusCode = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserView result) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			}else if(mHttpStatusCode == 200  && result != null && result.getErrorCode().equals("0") ) {
				PreferencesUtils.putString(getApplicationContext(),"UserView", BrisaniaHelper.getJsonString(result));
				PreferencesUtils.putLong(context,"uid", result.getUserId());

				if (result.getUserAttachmentId() != null) {
					// An attachment id of 0 or 1 is stored as 1 and any other id as it is; a null
					// id leaves the stored value untouched.
					if (result.getUserAttachmentId() != 0L && result.getUserAttachmentId() != 1L) {
						PreferencesUtils.putLong(context,"UAttachmentId", result.getUserAttachmentId());
					}else {
						PreferencesUtils.putLong(context,"UAttachmentId", 1L);
					}
				}

				PreferencesUtils.putString(context,"nickname", result.getUserNickname());
				PreferencesUtils.putString(context,"user", result.getUserNickname());

				PreferencesUtils.putString(getApplicationContext(),"Access", result.getAccess());
				PreferencesUtils.putString(getApplicationContext(),"Access_code", result.getAccess_code());

				// Copies the access codes into the shared static header sets, so later
				// RestTemplate and Volley requests carry them.
				BrisaniaApi.requestHeaders.set("Ucenter-VerifyCode", result.getAccess());
				BrisaniaApi.requestHeaders.set("Ucenter-Code",result.getAccess_code());
				BrisaniaApi.volleyHeaders.put("Ucenter-VerifyCode", result.getAccess());
				BrisaniaApi.volleyHeaders.put("Ucenter-Code",result.getAccess_code());
				
				// RESULT_OK tells the calling activity that registration succeeded.
				setResult(RESULT_OK);
				finish();
			}else if(result != null) {
				showBrisaniaHintLast(result.getErrorReason());
			}else {
				showBrisaniaHintLast("服务器繁忙，请稍后再试");
			}
		}
	}

	/**
	 * Created during activity construction on the UI thread, so countdown messages from the worker
	 * are handled there and may update views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESEND_CAPTCHA:
				// arg1 runs from TIME_COUNT_DOWN down to 1, so the label shows one less. At zero
				// the button gets its normal text and colour and becomes clickable again.
				int countDownNum = msg.arg1 - 1;
				
				if (countDownNum > 0) {
					tvGetCaptcha.setText(countDownNum + "秒重新获取");
					tvGetCaptcha.setBackgroundResource(R.color.grey);
					tvGetCaptcha.setClickable(false);
				}else {
					tvGetCaptcha.setText("获取验证码");
					tvGetCaptcha.setBackgroundResource(R.color.top_bar_bg);
					tvGetCaptcha.setClickable(true);
				}
				break;
			default:
			}
		};
	};

}
