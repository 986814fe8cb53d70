/*
 * Password-recovery screen that takes a phone number or email, asks the server for a verification
 * code, and moves on to FindPasswordActivity when the server accepts it. onCreate binds views,
 * sets the title, then attaches click handlers. Next validates the input, then getCaptcha posts it
 * through Volley. On success the server message is stored in preferences under "captcha" and the
 * account is passed on as "phoneNum".
 */
package com.brisania.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.http.rest.Captcha;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;

public class InputPhoneActivity extends BrisaniaBase implements View.OnClickListener {
	private static final String TAG = InputPhoneActivity.class.getSimpleName();
	private TextView tvTitle;
	private TextView tvLeft;
	private TextView tvNext;
	private EditText etPhone;

	/**
	 * Also reassigned in initViews; the anonymous Volley callbacks use it to start the next screen
	 * and show toasts.
	 */
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone);
		initViews();
		// Must follow initViews, since both calls dereference the bound views.
		initDataSet();
		initEvent();
	}

	// 各控件初始化
	private void initViews() {
		context = this;
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvNext = (TextView) findViewById(R.id.tv_next);
		etPhone = (EditText) findViewById(R.id.et_phone);
	}

	private void initDataSet() {
		tvTitle.setText(R.string.register_phone_tips);
	}

	// 设置监听事件
	private void initEvent() {
		tvLeft.setOnClickListener(this);
		tvNext.setOnClickListener(this);
	}

	private void judgeToGoNext() {
		String phoneNum = etPhone.getText().toString().trim();
		// Any text containing "@" counts as an email with no further check, so "a@" passes.
		if (BrisaniaHelper.isMobileNumber(phoneNum)
				|| phoneNum.contains("@")) {
			getCaptcha();
		} else {
			showBrisaniaCenterToast("请输入正确的手机号码或者邮箱");
		}
	}

	@Override
	public void onClick(View v) {
		// Quick repeated taps are dropped, which keeps Next from sending duplicate code requests.
		if (DoubleClickUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;

		case R.id.tv_next:
			judgeToGoNext();
			break;
		}
	}

	private void getCaptcha() {
		final String phone = etPhone.getText().toString().trim();
		if (!BrisaniaHelper.isMobileNumber(phone) && !phone.contains("@")) {
			showBrisaniaCenterToast("请输入正确的手机号码或者邮箱");
			return;
		}
		showProgressDialog("正在获取验证码");
		Captcha params = new Captcha();
		params.setAccount(phone);
		BrisaniaHttpPost post = new BrisaniaHttpPost(
				"http://www.babyapp.example/text/send/forget", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismissed first so the dialog closes whatever the response holds.
						dismissProgressDialog();
						try {
							ObjectMapper om = new ObjectMapper();
							Captcha captcha = om.readValue(response,
									Captcha.class);
							// On success this screen finishes, so Back from the next screen skips
							// it; on failure the server message is shown instead.
							if (captcha.getStatus()) {
								String msg = captcha.getMsg();
								PreferencesUtils.putString(context,
										"captcha", msg);
								Intent intent = new Intent(context,
										FindPasswordActivity.class);
								intent.putExtra("phoneNum", phone);
								startActivity(intent);
								finish();
							} else {
								showBrisaniaCenterToast(captcha.getMsg());
							}
						} catch (IOException e) {
							// A parse failure is only logged, leaving the user with no feedback.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						// Every Volley error, HTTP error or timeout alike, gets the same network
						// toast.
						PromptTool.showNetWorkToast(context,
								R.string.bad_network);
					}
				});
		BrisaniaVolley.addRequest(post);
	}
}
