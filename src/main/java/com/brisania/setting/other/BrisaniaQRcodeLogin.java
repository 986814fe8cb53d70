/*
 * Confirms a login from a scanned QR code by binding it to the stored uid through a GET request.
 * The whole screen is built in code: a top bar, hint text, a confirm button and a cancel button,
 * laid out in a RelativeLayout. StartLogin decides what the confirm button does: it either sends
 * the bind request in Login or opens a scanner to get a new code. onCreate starts in rescan mode
 * when the code passed in fails isQrCodeString. onActivityResult can bring in a fresh code and
 * switch back to confirm mode.
 */
package com.brisania.setting.other;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import com.brisania.qrcode.CaptureActivity;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.ApiUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.zxing.CaptureQrcode;
import com.meet.baby.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BrisaniaQRcodeLogin extends BrisaniaTemplate {

	private TextView mTV;
	private TextView mHintText;
	private TextView mLogin;
	private TextView mCancel;
	/**
	 * The code being confirmed. It starts as the "qrcode" intent extra and is replaced by a scan
	 * result in onActivityResult.
	 */
	private String tvqrcode;
	private int tryTimes = 0;
	/**
	 * True: the confirm button sends the bind request. False: it opens a scanner instead.
	 */
	private boolean StartLogin = true;// 是否直接登录，否则重新扫码
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(null);
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, null, null);
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Fixed ids let the RelativeLayout BELOW rules point at each view; 99, 21, 22, 44 and 33
		// must stay distinct within bodyLayout.
		mBrisaniaTop.setId(99);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		bodyLayout.setBackgroundColor(Color.parseColor("#2E3132"));

		tvqrcode = getIntent().getStringExtra("qrcode");
		mTV = new TextView(this);
		mTV.setId(21);
		mTV.setBackgroundResource(R.drawable.tv);
		mTV.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		RelativeLayout.LayoutParams mTVRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTVRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		mTVRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTVRLP.topMargin = BrisaniaHelper.px2dim(50);
		mTV.setGravity(Gravity.CENTER);
		bodyLayout.addView(mTV, mTVRLP);

		mHintText = new TextView(this);
		mHintText.setId(22);
		mHintText.setTextColor(BrisaniaHelper.BrisaniaColorList("#979797", "#FFFFFF"));
		RelativeLayout.LayoutParams mHintTextRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mHintTextRLP.addRule(RelativeLayout.BELOW, mTV.getId());
		mHintTextRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mHintTextRLP.setMargins(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20));
		mHintTextRLP.topMargin = BrisaniaHelper.px2dim(80);
		mHintText.setGravity(Gravity.CENTER);
		mHintText.setText(R.string.qrcode_login);
		mHintText.setTextSize(BrisaniaHelper.px2sp(30));
		bodyLayout.addView(mHintText, mHintTextRLP);

		mLogin = new TextView(this);
		mLogin.setId(44);
		mLogin.setGravity(Gravity.CENTER);
		mLogin.setText(R.string.sure_login_tv);
		mLogin.setTextSize(BrisaniaHelper.px2sp(30));
		mLogin.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#296BAB",
				"#04BE02", BrisaniaHelper.px2dim(5)));
		mLogin.setTextColor(BrisaniaHelper.BrisaniaColorList("#979797", "#FFFFFF"));
		mLogin.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		RelativeLayout.LayoutParams mLoginRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLoginRLP.addRule(RelativeLayout.BELOW, mHintText.getId());
		mLoginRLP.setMargins(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20));
		mLoginRLP.topMargin = BrisaniaHelper.px2dim(30);
		bodyLayout.addView(mLogin, mLoginRLP);
		mLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StartLogin) {
					Login(tvqrcode);
				} else {
					// When ApiUtils.hasICS() is true, CaptureActivity opens with a slide
					// animation; otherwise CaptureQrcode opens without one.
					if (ApiUtils.hasICS()) {
						Intent intentqr = new Intent(BrisaniaQRcodeLogin.this,
								CaptureActivity.class);
						startActivity(intentqr);
						overridePendingTransition(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right); // 滑入滑出
					} else {
						Intent intentqr = new Intent(BrisaniaQRcodeLogin.this,
								CaptureQrcode.class);
						startActivity(intentqr);
					}
				}
			}
		});
		mCancel = new TextView(this);
		mCancel.setId(33);
		mCancel.setGravity(Gravity.CENTER);
		mCancel.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#296BAB",
				"#F24D4D", BrisaniaHelper.px2dim(5)));
		mCancel.setTextColor(BrisaniaHelper.BrisaniaColorList("#979797", "#FFFFFF"));
		mCancel.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));
		RelativeLayout.LayoutParams mCancelRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mCancelRLP.addRule(RelativeLayout.BELOW, mLogin.getId());
		mCancelRLP.setMargins(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20));
		mCancel.setText(R.string.text_cancel);
		mCancel.setTextSize(BrisaniaHelper.px2sp(30));
		bodyLayout.addView(mCancel, mCancelRLP);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing or invalid initial code puts the screen into rescan mode, with error hint and
		// button text.
		if (!isQrCodeString(tvqrcode)) {
			StartLogin = false;
			mHintText.setText(R.string.qrcode_login_err);
			mLogin.setText(R.string.sure_login_tv_err);
		}
	}

	/**
	 * Shows the progress dialog first, and every branch below dismisses it. A stored uid of 0
	 * leads to the relogin dialog; a valid code leads to the bind request; an invalid code leads
	 * to rescan mode.
	 */
	private void Login(String result) {
		showLoadingProgressDialog();
		long uid = PreferencesUtils.getLong(this, "uid", 0L);
		if (uid != 0L) {
			if (isQrCodeString(result)) {
				// Restores confirm mode, which matters when the code came from a rescan after an
				// earlier error.
				StartLogin = true;
				mHintText.setText(R.string.qrcode_login);
				mLogin.setText(R.string.sure_login_tv);
				String URL = String.format(
						"/mobile/user/qrcode/bine?uid=%s&qrcode=%s", uid,
						result);
				if (DebugConfig.debug) {
					Log.v("QiLog",
							"com.brisania.setting.other.BrisaniaQRcodeLogin.Login ~~~ "
									+ URL);
				}
				BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(
						URL, volleyHeaders,

						new Response.Listener<String>() {
							@Override
							public void onResponse(String jsonString) {
								try {
									JSONObject obj = new JSONObject(jsonString);
									// A false status shows the server's msg and leaves the button
									// active so the user can retry.
									if (!obj.getBoolean("status")) {
										dismissProgressDialog();
										showCryFace(obj.getString("msg"));
										return;
									}
								} catch (JSONException e) {
									// Malformed JSON is reported with the same bad-network message
									// as a request failure.
									dismissProgressDialog();
									showCryFace(getString(R.string.bad_network));
									return;
								}
								// On success the progress dialog stays up for two more seconds
								// before the final state is shown.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										dismissProgressDialog();
										// The button is disabled and cancel is hidden, so the bind
										// cannot be sent again from this screen.
										mLogin.setEnabled(false);
										mLogin.setText("已通过电视登录本帐号");
										mLogin.setTextColor(Color
												.parseColor("#A0A0A0"));
										mLogin.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
												"#D4D4D4", BrisaniaHelper.px2dim(5)));
										mCancel.setVisibility(View.GONE);
									}
								}, 2000);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(
									VolleyError volleyError) {
								if (DebugConfig.debug) {
									Log.v("QiLog",
											"com.brisania.auth.BrisaniaLogin.onErrorResponse ~~~ "
													+ volleyError.toString());
								}
								dismissProgressDialog();
								showCryFace(getString(R.string.bad_network));
							}
						});
				// Volley can cancel requests by tag, so this request can be dropped together with
				// others tagged "login".
				httpRequest.setTag("login");
				BrisaniaVolley.addRequest(httpRequest);
			} else {
				dismissProgressDialog();
				StartLogin = false;
				mHintText.setText(R.string.qrcode_login_err);
				mLogin.setText(R.string.sure_login_tv_err);
			}
		} else {
			dismissProgressDialog();
			BrisaniaHelper.ShowSureDialog(BrisaniaQRcodeLogin.this,
					R.string.prompt_dlg_sorry, R.string.text_cancel,
					R.string.relogin, R.string.userinfo_clear,
					new OnSureClick() {
						@Override
						public void onClick(Boolean Sure) {
							// Only a false answer clears stored data, logs out and opens
							// LoginActivity; a true answer just closes the dialog.
							if (!Sure) {
								BrisaniaApplication.getInstance().clearAllData();
								BrisaniaApplication.getInstance().logout();
								Intent intent = new Intent(
										BrisaniaQRcodeLogin.this,
										LoginActivity.class);
								// CLEAR_TOP removes activities above an existing LoginActivity in
								// the task instead of stacking a new one on top.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (DebugConfig.debug) {
			Log.v("QiLog",
					"com.brisania.setting.other.BrisaniaQRcodeLogin.onActivityResult ~~~ "
							+ resultCode + "@" + requestCode);
		}
		// Exceptions from debug logging are swallowed, so null data or extras cannot crash the
		// screen here.
		try {
			if (DebugConfig.debug) {
				Log.v("QiLog",
						"com.brisania.setting.other.BrisaniaQRcodeLogin.onActivityResult ~~~ "
								+ data.getExtras().getString("result"));
			}
		} catch (Exception e) {

		}
		// Only successful results for request code 100 are used; all others fall through to the
		// superclass.
		if (resultCode == RESULT_OK && requestCode == 100) {
			String result = data.getExtras().getString("result");
			// An empty scan result is ignored, so the code and mode stay as they were.
			if (!result.isEmpty()) {
				tvqrcode = result;
				mLogin.setText("确认登陆");
				StartLogin = true;
				showBrisaniaHintLast(result);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
