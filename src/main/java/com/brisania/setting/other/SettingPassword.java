/*
 * Lets the user change their password on a screen built in code: a top bar and two password
 * fields. The bar's right button checks the input and, if it passes, starts an AsyncTask. The task
 * POSTs the old and new passwords and the stored uid as JSON to a user-service endpoint through
 * Spring's RestTemplate. The task passes the HTTP outcome to its completion step through the
 * inherited mHttpStatusCode field. That step shows a network-failure face, reports success and
 * closes, or shows a hint. The left button hides the keyboard and closes.
 */
package com.brisania.setting.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.data.PasswordInfo;
import com.brisania.data.UserView;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 
 *         Describe: 密码修改
 */
public class SettingPassword extends BrisaniaBase {

	private BrisaniaTop mBrisaniaTop;
	private RelativeLayout mainLayout;
	private RelativeLayout.LayoutParams mainLayoutRLP;	
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;
	private RelativeLayout.LayoutParams linearLayoutRLP;
	private RelativeLayout.LayoutParams oldPassRLP;
	private RelativeLayout.LayoutParams newPassRLP;
	private QEditText oldPass;
	private EditText newPass;
	/**
	 * Red round icon passed to setError; its bounds must be set, because setError with a drawable
	 * draws it at its existing bounds.
	 */
	private GradientDrawable errDrawable;
	/**
	 * Read once in onCreate, 0 when no uid is stored, and sent unchanged in the request.
	 */
	private long uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard opens with the screen, and the window pans instead of resizing when it
		// appears.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.errDrawable = BrisaniaHelper.BrisaniaRoundShape("#FF0000",
				BrisaniaHelper.px2dim(30));
		this.errDrawable.setBounds(0, 0, BrisaniaHelper.px2dim(30),
				BrisaniaHelper.px2dim(30));
		uid = PreferencesUtils.getLong(this, "uid", 0);

		mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape(
				"#EEEEEE", 0));
		mainLayoutRLP = new RelativeLayout.LayoutParams(-1, -1);
		mainLayout.setLayoutParams(mainLayoutRLP);
		setContentView(mainLayout);
		
		this.mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return,
				R.string.title_passcodeMotify, R.drawable.icon_right);
		this.mBrisaniaTop.setId(99);
		this.mBrisaniaTopRLP = new RelativeLayout.LayoutParams(-1, -2);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(this.mBrisaniaTop, this.mBrisaniaTopRLP);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15),
				BrisaniaHelper.px2dim(15));
		this.oldPass = new QEditText(this);
		this.oldPass.setHint(R.string.hint_code_oldCode);
		this.oldPass.setBackgroundColor(-1);
		this.oldPass.setInputType(129);
		linearLayout.addView(this.oldPass);
		
		this.newPass = new EditText(this);
		this.newPass.setHint(R.string.hint_code_newCode);
		this.newPass.setBackgroundColor(-1);
		this.newPass.setInputType(129);
		linearLayout.addView(this.newPass);
		this.linearLayoutRLP = new RelativeLayout.LayoutParams(-1, -2);
		this.linearLayoutRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		this.linearLayoutRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		mainLayout.addView(linearLayout, linearLayoutRLP);
		
		
		// The keyboard is dismissed from both fields before finishing, so it does not linger over
		// the previous screen.
		this.mBrisaniaTop.getmLeftBtn().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteKeyBoard(oldPass);
						deleteKeyBoard(newPass);
						finish();
					}
				});
		this.mBrisaniaTop.getmRightBtn().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String oldpass =oldPass.getText().toString();
						String newpass =newPass.getText().toString();
						// The checks run in order: an empty old password stops here without
						// looking at the new one. Otherwise the new password must be non-empty and
						// 6 to 32 characters inclusive; for example "abc12" (5) shows the length
						// error, and "abc123" (6) starts the request. Each failure marks and
						// focuses the field at fault.
						if(oldpass.isEmpty()){
							oldPass.setError(
									Html.fromHtml("<font color=#FF0000>您还没输入原来的密码哦~</font>"),
									errDrawable);
							oldPass.requestFocus();	
						}else{
							if (!newpass.isEmpty()) {
								if (newpass.length() >= 6 && newpass.length() <= 32) {
									if(!oldpass.isEmpty()&&!newpass.isEmpty()){
										// A fresh task is created on each tap, because an
										// AsyncTask instance can only be executed once.
										new BrisaniaHttpModifyPassword().execute();
									}
								} else {
									newPass.setError(
											Html.fromHtml("<font color=#FF0000>必须为6~32位哦</font>"),
											errDrawable);
									newPass.requestFocus();
								}
								
							} else {
								newPass.setError(
										Html.fromHtml("<font color=#FF0000>您要输入新的密码哦~</font>"),
										errDrawable);
								newPass.requestFocus();
							}
						}
					}
				});
	}

	/**
	 * 
	 * 自定义的Edittext
	 * 底部线条
	 */
	private class QEditText extends EditText {
		private Paint paint;

		public QEditText(Context context) {
			super(context);
			// getPaint() returns the EditText's own text paint, so the bottom line is drawn with
			// that paint.
			paint = getPaint();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			paint.setColor(Color.parseColor("#E0E0E0"));
			paint.setStrokeWidth(BrisaniaHelper.px2dim(1));
			// The line runs the full width one pixel above the bottom edge, and is drawn before
			// super.onDraw so the text paints over it.
			canvas.drawLine(0, this.getHeight() - 1, getWidth(),
					this.getHeight() - 1, paint);
			super.onDraw(canvas);
		}
	}

	/**
	 * 
	 * 异步请求服务器 密码修改
	 */
	private class BrisaniaHttpModifyPassword extends
			AsyncTask<Void, Void, UserView> {
		private PasswordInfo passwordInfo;

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
			// The field values are copied here on the UI thread; doInBackground uses only this
			// snapshot and never touches the views.
			this.passwordInfo = new PasswordInfo();
			this.passwordInfo.setOldPassword(oldPass.getText().toString());
			this.passwordInfo.setPassword(newPass.getText().toString());
			this.passwordInfo.setUid(uid);
		}

		@Override
		protected UserView doInBackground(Void... params) {
			UserView user = null;
			try {
				HttpEntity<PasswordInfo> requestEntity = new HttpEntity<PasswordInfo>(
						this.passwordInfo, requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				// The Jackson converter writes PasswordInfo as the JSON request body and maps the
				// JSON response onto UserView.
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				ResponseEntity<UserView> response = restTemplate.exchange(
						"http://ucenter.service.example/mobile/user/password/modify",
						HttpMethod.POST, requestEntity, UserView.class);
				// Stored in the shared field so onPostExecute, which receives only the body, can
				// also check the status.
				mHttpStatusCode = response.getStatusCode().value();
				user = response.getBody();
			} catch (RestClientException e) {
				mHttpStatusCode = -1;

			}
			return user;
		}

		@Override
		protected void onPostExecute(UserView result) {
			dismissProgressDialog();
			if (mHttpStatusCode == -1) {
				showCryFace(getString(R.string.bad_network));
			} else {
				// Success needs status 200, a body, and errorCode "0"; for example, a 200 reply
				// with errorCode "1" falls through and shows that reply's errorReason.
				if (mHttpStatusCode == 200 && result != null
						&& result.getErrorCode().equals("0")) {
					deleteKeyBoard(oldPass);
					deleteKeyBoard(newPass);
					showSmileyFace("修改成功");
					finish();
				} else {
					if (result != null) {
						showBrisaniaHintLast(result.getErrorReason());
					} else {
						// Reached when the status was not an error status but the server sent no
						// body.
						showBrisaniaHintLast("服务器繁忙，请稍后再试");
					}
				}
			}
		}
	}

}
