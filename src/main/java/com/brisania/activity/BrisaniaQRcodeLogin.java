/*
 * Shows a screen where the signed-in user confirms a QR-code login, then sends the code and the
 * stored user id to a bind endpoint through the Volley request queue. onCreate builds the whole
 * layout in code and reads the pending code from the "qrcode" intent extra. The confirm button
 * calls Login only while StartLogin is true. Login checks the stored uid, re-checks the code,
 * issues the GET and, on a true status, locks the confirm button after a two-second delay.
 * onActivityResult can replace the code with a scan result from request 100 and re-enable
 * confirming.
 */
package com.brisania.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.Template.BrisaniaTemplate;
import com.brisania.auth.activity.LoginActivity;
import com.brisania.common.DebugConfig;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.interfaces.OnSureClick;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BrisaniaQRcodeLogin extends BrisaniaTemplate {
	private int tryTimes = 0;
	/**
	 * Gate read by the confirm button's listener. onCreate clears it when the incoming code fails
	 * isQrCodeString. Login sets it again on a valid code, and onActivityResult sets it when a
	 * scan result arrives.
	 */
	private boolean StartLogin = true;
	
	private TextView mTV, mHintText, mLogin, mCancel;
	/**
	 * Code waiting for confirmation; it starts as the "qrcode" intent extra, so it is null when
	 * that extra is absent, and onActivityResult may replace it.
	 */
	private String tvqrcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window background is removed, so the dark colour set on bodyLayout below is what
		// shows behind the views.
		getWindow().setBackgroundDrawable(null);

		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, null, null);
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Each view gets a generated id before it is added, because the next view's layout params
		// anchor BELOW that id; the views stack top bar, code box, hint, confirm, cancel.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		bodyLayout.setBackgroundColor(Color.parseColor("#2E3132"));

		tvqrcode = getIntent().getStringExtra("qrcode");

		mTV = new TextView(this);
		mTV.setId(ViewIdGenerator.getId());
		mTV.setBackgroundResource(R.drawable.tv);
		mTV.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		RelativeLayout.LayoutParams mTVRLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTVRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		mTVRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTVRLP.topMargin = BrisaniaHelper.px2dim(50);
		mTV.setGravity(Gravity.CENTER);
		bodyLayout.addView(mTV, mTVRLP);

		mHintText = new TextView(this);
		mHintText.setId(ViewIdGenerator.getId());
		mHintText.setTextColor(BrisaniaHelper.BrisaniaColorList("#979797", "#FFFFFF"));
		RelativeLayout.LayoutParams mHintTextRLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mHintTextRLP.addRule(RelativeLayout.BELOW, mTV.getId());
		mHintTextRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mHintTextRLP.setMargins(BrisaniaHelper.px2dim(20),
				BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20),
				BrisaniaHelper.px2dim(20));
		mHintTextRLP.topMargin = BrisaniaHelper.px2dim(80);
		mHintText.setGravity(Gravity.CENTER);
		mHintText.setText(R.string.qrcode_login);
		mHintText.setTextSize(BrisaniaHelper.px2sp(30));

		bodyLayout.addView(mHintText, mHintTextRLP);

		mLogin = new TextView(this);
		mLogin.setId(ViewIdGenerator.getId());
		mLogin.setGravity(Gravity.CENTER);
		mLogin.setText(R.string.sure_login_tv);
		mLogin.setTextSize(BrisaniaHelper.px2sp(30));
		mLogin.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#296BAB","#04BE02",BrisaniaHelper.px2dim(5)));
		mLogin.setTextColor(BrisaniaHelper.BrisaniaColorList("#979797", "#FFFFFF"));
		mLogin.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		RelativeLayout.LayoutParams mLoginRLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLoginRLP.addRule(RelativeLayout.BELOW, mHintText.getId());
		mLoginRLP.setMargins(BrisaniaHelper.px2dim(20),
				BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20),
				BrisaniaHelper.px2dim(20));
		mLoginRLP.topMargin = BrisaniaHelper.px2dim(30);

		bodyLayout.addView(mLogin, mLoginRLP);
		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While StartLogin is false a tap does nothing, so a code that failed validation
				// never reaches the network.
				if (BrisaniaQRcodeLogin.this.StartLogin)
					Login(tvqrcode);
			}
		});

		mCancel = new TextView(this);
		mCancel.setId(ViewIdGenerator.getId());
		mCancel.setGravity(Gravity.CENTER);
		mCancel.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#296BAB","#F24D4D",BrisaniaHelper.px2dim(5)));
		mCancel.setTextColor(BrisaniaHelper.BrisaniaColorList("#979797", "#FFFFFF"));
		mCancel.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		RelativeLayout.LayoutParams mCancelRLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mCancelRLP.addRule(RelativeLayout.BELOW, mLogin.getId());
		mCancelRLP.setMargins(BrisaniaHelper.px2dim(20),
				BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20),
				BrisaniaHelper.px2dim(20));
		mCancel.setText(R.string.text_cancel);
		mCancel.setTextSize(BrisaniaHelper.px2sp(30));

		bodyLayout.addView(mCancel, mCancelRLP);
		
		// Cancel and the top bar's left button both just finish the activity, with no request
		// sent.
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BrisaniaQRcodeLogin.this.finish();
			}
		});

		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrisaniaQRcodeLogin.this.finish();
			}
		});
		
		// The startup check only swaps in the error texts and closes the gate; both buttons stay
		// visible, so the user can still leave with Cancel.
		if (!isQrCodeString(tvqrcode)){
			this.StartLogin=false;
			mHintText.setText(R.string.qrcode_login_err);
			mLogin.setText(R.string.sure_login_tv_err);
		}
	}

	private void Login(String result) {
		// The progress dialog is shown before any check, so every path below dismisses it: the
		// invalid-code branch, the no-uid branch, the status-false and parse-error paths, the
		// error listener and the delayed success runnable.
		showLoadingProgressDialog();
		// The default 0 stands for no stored user, which leads to the re-login dialog instead of a
		// request.
		long uid = PreferencesUtils.getLong(BrisaniaQRcodeLogin.this, "uid", 0);
		if (uid != 0) {// judge user is login or not
			if (isQrCodeString(result)) {
				// Puts back the normal hint and button texts in case an earlier call left the
				// error texts from the invalid-code branch.
				this.StartLogin = true;
				mHintText.setText(R.string.qrcode_login);
				mLogin.setText(R.string.sure_login_tv);
				
				// Both values are formatted with %s, so uid 42 and code abc give the query
				// uid=42&qrcode=abc.
				String URL = "http://www.service.example"
						+ String.format("/mobile/user/qrcode/bind?uid=%s&qrcode=%s", uid, result);
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.setting.other.BrisaniaQRcodeLogin.Login ~~~ "
									+ URL);
				}
				BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(
						URL,
						volleyHeaders,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String jsonString) {
								try {
									JSONObject obj = new JSONObject(jsonString);
									// The reply must be JSON with a boolean "status". When it is
									// false, the server's "msg" is shown. Non-JSON text or a
									// missing field throws JSONException and is reported as a bad
									// network.
									if (!obj.getBoolean("status")) {
										dismissProgressDialog();
										showCryFace(obj.getString("msg"));
										return;
									}
								} catch (JSONException e) {
									dismissProgressDialog();
									showCryFace(getString(R.string.bad_network));
									return;
								}
								// On success the dialog stays up another 2000 ms. After that, the
								// confirm button is disabled and greyed out, and Cancel is hidden,
								// so the same code cannot be submitted again from this screen.
								new Handler().postDelayed(new Runnable(){
						            public void run() {
						            	
						            	dismissProgressDialog();
										mLogin.setEnabled(false);
										mLogin.setText("已通过电视登录本帐号");
										mLogin.setTextColor(Color.parseColor("#A0A0A0"));
										mLogin.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#D4D4D4",BrisaniaHelper.px2dim(5)));
										mCancel.setVisibility(View.GONE);
										
						            }
						         }, 2000L);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								if (DebugConfig.debug) {
									Log.v("QiLog",
											"com.brisania.auth.BrisaniaLogin.onErrorResponse ~~~ "
													+ volleyError.toString());
								}
								dismissProgressDialog();
								showCryFace(BrisaniaQRcodeLogin.this
										.getString(R.string.bad_network));
							}
						});
				// Tagging the request "login" lets it be found or cancelled by tag in the queue.
				httpRequest.setTag("login");
				BrisaniaVolley.addRequest(httpRequest);
			} else {
				dismissProgressDialog();
				mHintText.setText(R.string.qrcode_login_err);
				mLogin.setText(R.string.sure_login_tv_err);
			}
		} else {
			dismissProgressDialog();
			// Without a stored uid a two-button dialog is shown; its callback acts only when sure
			// is false. In that case it clears all app data, logs out and opens LoginActivity.
			BrisaniaHelper.ShowSureDialog(BrisaniaQRcodeLogin.this,
					R.string.prompt_dlg_sorry, R.string.text_cancel,
					R.string.relogin, R.string.userinfo_clear, new OnSureClick() {

						@Override
						public void onClick(Boolean sure) {
							if (!sure) {
								BrisaniaApplication.getInstance()
										.clearAllData();
								BrisaniaApplication.getInstance().logout();
								// back to login page and clear user data
								Intent intent = new Intent(
										BrisaniaQRcodeLogin.this,
										LoginActivity.class);
								// With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the
								// task, the activities above it are finished instead of a second
								// copy being stacked.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The logging is wrapped in a try because data or its extras may be null, for example when
		// the scan is cancelled.
		if (DebugConfig.debug) {
			Log.v("QiLog",
					"com.brisania.setting.other.BrisaniaQRcodeLogin.onActivityResult ~~~ "
							+ resultCode + "@" + requestCode);
			try {
			Log.v("QiLog",
					"com.brisania.setting.other.BrisaniaQRcodeLogin.onActivityResult ~~~ "
							+ data.getExtras().getString("result"));
			} catch (Exception e) {
			}
		}
		// Only request code 100 with RESULT_OK is handled; on that path getExtras() is
		// dereferenced without a null check, so the result intent must carry extras.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			String result = data.getExtras().getString("result");
			if (result != null && !result.isEmpty()) {
				// The scanned text replaces the pending code and the gate is reopened, so the next
				// confirm tap submits it. The hint text is not reset here; Login resets it once
				// the code passes isQrCodeString.
				tvqrcode=result;
				mLogin.setText("确认登陆");
				this.StartLogin=true;
				showBrisaniaHintLast(result);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
