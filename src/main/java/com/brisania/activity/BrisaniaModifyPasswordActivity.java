/*
 * Lets the signed-in user change their password: the right title-bar button checks the three
 * fields, then posts the uid, the old password and the new password to the server. The screen
 * closes once the reply carries error code "0". onCreate binds the views before initData and
 * initEvent use them. The uid is read from preferences once, when the screen opens. A loading
 * dialog stays up from the post until either Volley callback dismisses it.
 */
package com.brisania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.data.PasswordInfo;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;

public class BrisaniaModifyPasswordActivity extends BrisaniaBase implements View.OnClickListener {

	private TextView backTv;
	private TextView titleTv;
	private TextView sureTv;
	private EditText oldPassWordEdit;
	private EditText newPassWordEdit;
	private EditText repeatNewPasswordEdit;
	/**
	 * User id read from preferences in initData, with 0 as the default when nothing is stored, and
	 * sent unchanged with the request.
	 */
	private long uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		backTv = (TextView) findViewById(R.id.tv_left);
		titleTv = (TextView) findViewById(R.id.tv_title);
		sureTv = (TextView) findViewById(R.id.tv_right);
		oldPassWordEdit = (EditText) findViewById(R.id.old_password_edit);
		newPassWordEdit = (EditText) findViewById(R.id.new_password_edit);
		repeatNewPasswordEdit = (EditText) findViewById(R.id.repeat_new_password_edit);
	}

	private void initData() {
		titleTv.setText("修改密码");
		sureTv.setVisibility(View.VISIBLE);
		uid = PreferencesUtils.getLong(this, "uid", 0);
	}

	private void initEvent() {
		backTv.setOnClickListener(this);
		sureTv.setOnClickListener(this);
	}

	/**
	 * Only reached from judgeModify after both new-password fields are known to match, so sending
	 * the repeat field as the new password sends the same value.
	 */
	private void modifyPassWord() {
		showLoadingProgressDialog();
		PasswordInfo passwordEntity = new PasswordInfo();
		passwordEntity.setUid(uid);
		passwordEntity.setOldPassword(oldPassWordEdit.getText().toString()
				.trim());
		passwordEntity.setPassword(repeatNewPasswordEdit.getText().toString()
				.trim());
		BrisaniaHttpPost brisaniaPasswordModifypost = new BrisaniaHttpPost(
				"https://api.service.example/api/user/password/modify",
				passwordEntity, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissProgressDialog();
						// A reply that Jackson cannot parse raises IOException and gets the same
						// busy message as a null result.
						try {
							UserView mUserInfo = new ObjectMapper().readValue(
									response, UserView.class);
							if (mUserInfo != null
									&& mUserInfo.getErrorCode().equals("0")) {
								// The keyboard is dismissed from each field before the screen
								// closes.
								deleteKeyBoard(oldPassWordEdit);
								deleteKeyBoard(newPassWordEdit);
								deleteKeyBoard(repeatNewPasswordEdit);
								PromptTool
										.showFinishToast(
												BrisaniaModifyPasswordActivity.this,
												R.string.modify_success);
								finish();
							} else if (mUserInfo != null) {
								showBrisaniaHintLast(mUserInfo.getErrorReason());
							} else {
								showBrisaniaHintLast("服务器繁忙，请稍后再试");
							}
						} catch (IOException e) {
							e.printStackTrace();
							showBrisaniaHintLast("服务器繁忙，请稍后再试");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						PromptTool.showNetWorkToast(
								BrisaniaModifyPasswordActivity.this,
								R.string.bad_network);
					}
				});
		BrisaniaVolley.addRequest(brisaniaPasswordModifypost);
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: empty old, empty
	 * new, empty repeat, a trimmed length outside 6 to 32, then a mismatch. For example, a
	 * 5-character new password fails the length rule even when both fields match. The old password
	 * only has to be non-empty.
	 */
	private void judgeModify() {
		String oldpass = oldPassWordEdit.getText().toString().trim();
		String newpass = newPassWordEdit.getText().toString().trim();
		String repeatNewpass = repeatNewPasswordEdit.getText().toString()
				.trim();
		if (oldpass.isEmpty()) {
			showBrisaniaCenterToast("原始密码不能为空~");
		} else if (newpass.isEmpty()) {
			showBrisaniaCenterToast("新密码不能为空~");
		} else if (repeatNewpass.isEmpty()) {
			showBrisaniaCenterToast("请确认新密码~");
		} else if (newpass.length() < 6 || newpass.length() > 32
				|| repeatNewpass.length() < 6 || repeatNewpass.length() > 32) {
			showBrisaniaCenterToast("密码长度必须为6~32位哦~");
		} else if (!newpass.equals(repeatNewpass)) {
			showBrisaniaCenterToast("两次新密码不一致哦~");
		} else {
			modifyPassWord();
		}
	}

	@Override
	public void onClick(View v) {
		// Fast repeated taps are dropped, so one press cannot send two requests or finish twice.
		if (DoubleClickUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_left:
			deleteKeyBoard(oldPassWordEdit);
			deleteKeyBoard(newPassWordEdit);
			deleteKeyBoard(repeatNewPasswordEdit);
			this.finish();
			break;
		case R.id.tv_right:
			judgeModify();
			break;
		default:
			break;
		}
	}
}
