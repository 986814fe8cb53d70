/*
 * Lets a user reset the password for the account passed in the launching intent's "phoneNum"
 * extra. A captcha is requested from the server, and its reply message is saved in preferences
 * under "captcha". A text watcher compares that saved value with the MD5 of what the user types
 * and records the match in isCaptchaRight. Submitting then posts the account and new password
 * through Volley, gated on that flag and on length checks. A background thread counts down the
 * resend delay and hands each tick to a main-thread Handler, which updates and re-enables the
 * resend button.
 */
package com.brisania.auth.activity;

import android.content.Context;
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

import org.json.JSONObject;

public class FindPasswordActivity extends BrisaniaBase implements
		View.OnClickListener {
	private final static String TAG = "RegisterActivity";
	private TextView tvTitle;
	private TextView tvLeft;
	private TextView tvComplete;
	private TextView tvGetCaptcha;
	private TextView tvPhoneNum;
	private EditText etCaptcha;
	private EditText etPassword;
	private ImageView ivRight;
	private String phone;

	/**
	 * Set only by the captcha watcher and read by complete(); it stays false until the typed text
	 * matches the saved value.
	 */
	private boolean isCaptchaRight = false;

	/**
	 * Held so the anonymous Volley listeners and the watcher can pass the activity as a Context.
	 */
	private final Context context = this;
	/**
	 * Message code that the countdown thread sends and mHandler switches on.
	 */
	private final int RESEND_CAPTCHA = 4;
	/**
	 * Countdown length in seconds; one message is posted per second.
	 */
	private final int TIME_COUNT_DOWN = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initViews();
		initDataSet();
		initEvent();
	}

	@Override
	public void onClick(View v) {
		// Clicks that come too soon after the previous one are dropped, so a double tap cannot
		// send two requests.
		if (DoubleClickUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;

		case R.id.tv_complete:
			complete();
			break;

		case R.id.tv_get_captcha:
			ivRight.setVisibility(View.GONE);
			// Overwrites the saved "captcha" value with the current input and hides the tick
			// before asking for a new code; a successful response replaces the value again.
			PreferencesUtils.putString(this, "captcha", etCaptcha.getText()
					.toString().trim());
			getCaptcha();
			break;
		}
	}

	private void complete() {
		String captcha = etCaptcha.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		// Both checks must pass: exactly six characters and a match confirmed by the watcher, so a
		// six-character code that never matched the saved value is still rejected.
		if (captcha.length() != 6 || !isCaptchaRight) {
			showBrisaniaCenterToast("验证码不正确");
			return;
		}
		// Length is measured after trim: "abc12" (5 characters) fails, while 6 to 32 characters
		// pass.
		if (password.length() < 6 || password.length() > 32) {
			showBrisaniaCenterToast("请输入6-32位密码");
			return;
		}
		showProgressDialog("正在修改");
		Login params = new Login();
		params.setAccount(phone);
		params.setPassword(password);
		BrisaniaHttpPost post = new BrisaniaHttpPost(
				"http://www.babyapp.example/openmobile/password/reset",
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissProgressDialog();
						try {
							JSONObject obj = new JSONObject(response);
							// The server's msg is shown either way; only a true status closes the
							// screen.
							if (obj.getBoolean("status")) {
								showBrisaniaCenterToast(obj.getString("msg"));
								finish();
							} else {
								showBrisaniaCenterToast(obj.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						PromptTool.showNetWorkToast(context,
								R.string.bad_network);
					}
				});
		// The request is queued asynchronously; the listeners above run later and dismiss the
		// progress dialog.
		BrisaniaVolley.addRequest(post);
	}

	private void getCaptcha() {
		// Accepts a mobile number or any account containing "@"; anything else only shows a toast
		// and sends nothing.
		if (BrisaniaHelper.isMobileNumber(phone) || phone.contains("@")) {
			showProgressDialog("正在获取验证码");
			Captcha params = new Captcha();
			params.setAccount(phone);
			BrisaniaHttpPost post = new BrisaniaHttpPost(
					"http://www.babyapp.example/text/send/forget",
					params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissProgressDialog();
							try {
								ObjectMapper om = new ObjectMapper();
								Captcha captcha = om.readValue(response,
										Captcha.class);
								// On success the resend countdown restarts and the response msg is
								// saved as the value the watcher compares hashed input against.
								if (captcha.getStatus()) {
									countDown(TIME_COUNT_DOWN);
									String msg = captcha.getMsg();
									PreferencesUtils.putString(context,
											"captcha", msg);
								} else {
									showBrisaniaCenterToast(captcha.getMsg());
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							dismissProgressDialog();
							PromptTool.showNetWorkToast(context,
									R.string.bad_network);
						}
					});
			BrisaniaVolley.addRequest(post);
		} else {
			showBrisaniaCenterToast("请输入正确的手机号码");
		}
	}

	/**
	 * Runs on a new thread so sleeping never blocks the UI, and views are touched only through
	 * mHandler. For num = 60 it posts arg1 = 60, 59 … 1, one per second; each call starts an
	 * independent thread.
	 */
	private void countDown(final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = num; i > 0; i--) {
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

	// 各控件初始化
	private void initViews() {
		// title
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvComplete = (TextView) findViewById(R.id.tv_complete);
		tvGetCaptcha = (TextView) findViewById(R.id.tv_get_captcha);
		tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);

		etCaptcha = (EditText) findViewById(R.id.et_captcha);
		etPassword = (EditText) findViewById(R.id.et_password);
		ivRight = (ImageView) findViewById(R.id.iv_right);
	}

	private void initDataSet() {
		// The button starts disabled with a running countdown, as if a code had already been sent
		// when the screen opened.
		countDown(TIME_COUNT_DOWN);
		tvGetCaptcha.setClickable(false);
		tvTitle.setText(R.string.find_password);
		// getStringExtra yields null when the extra is absent.
		phone = getIntent().getStringExtra("phoneNum");
		tvPhoneNum.setText(phone);
	}

	// 设置监听事件
	private void initEvent() {
		tvLeft.setOnClickListener(this);
		tvComplete.setOnClickListener(this);
		tvGetCaptcha.setOnClickListener(this);
		etCaptcha.addTextChangedListener(watcher);
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it handles
	 * messages on the main looper and may update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESEND_CAPTCHA:
				// arg1 is one ahead of the shown value: arg1 = 60 shows 59, and arg1 = 1 gives 0,
				// which restores the label, colour and clickability.
				int countDownNum = msg.arg1 - 1;
				if (countDownNum > 0) {
					tvGetCaptcha.setText(countDownNum + "秒重新获取");
					tvGetCaptcha.setBackgroundResource(R.color.grey);
					tvGetCaptcha.setClickable(false);
				} else {
					tvGetCaptcha.setText("获取验证码");
					tvGetCaptcha.setBackgroundResource(R.color.top_bar_bg);
					tvGetCaptcha.setClickable(true);
				}
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String captcha = etCaptcha.getText().toString().trim();
			// Compares the stored value, or a single space if none is stored, with the MD5 of the
			// trimmed input; the flag and tick are recomputed on every edit.
			if (PreferencesUtils.getString(context, "captcha", " ").equals(
					BrisaniaHelper.MD5(captcha))) {
				isCaptchaRight = true;
				ivRight.setVisibility(View.VISIBLE);
			} else {
				isCaptchaRight = false;
				ivRight.setVisibility(View.GONE);
			}
		}
	};
}
