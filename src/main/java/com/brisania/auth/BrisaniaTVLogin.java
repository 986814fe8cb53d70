/*
 * Builds a login screen in code and runs the login request. onCreate lays out a title slot, a
 * centered block with account and password fields and a login button, and a footer banner, then
 * prefills both fields from the Login object cached under "Login". A click checks the account and
 * writes the typed credentials back to that cache entry. When a network is reachable, the click
 * also starts BrisaniaHttpLogin, which posts the same Login object and, on success, stores the
 * returned UserView and opens BrisaniaBabyChoose. The login field is shared by the click handler
 * and the task, and the task needs it to be set before it runs.
 */
package com.brisania.auth;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.data.UserView;
import com.brisania.http.rest.Login;
import com.brisania.main.BrisaniaBase;
import com.brisania.temp.BrisaniaBabyChoose;
import com.brisania.xutils.NetWork;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Login screen built entirely in code: account and password fields prefilled from the cached
 * "Login" object, and a login button that posts the credentials and opens BrisaniaBabyChoose on
 * success.
 */
public class BrisaniaTVLogin extends BrisaniaBase {

	/**
	 * Holds the cached credentials. It is null until the cache holds a "Login" entry or a valid
	 * click creates one, and the task changes and posts this same instance.
	 */
	private Login login;
	private EditText usrAccount, usrPwd;
	private Button loginKeep;
	private RelativeLayout mainLayout, midLayout, bottomLayout;
	private RelativeLayout.LayoutParams topHeadRLP, midLayoutRLP,
			usernameRLP, userpwdRLP, usrAccountRLP, loginKeepRLP,
			usrPwdRLP, bottomLayoutRLP, bottomTextRLP, loginBtnRLP;
	private GradientDrawable shape, shapeSel;
	/**
	 * Set on every click; when it is false after a successful login, the password field is
	 * cleared.
	 */
	private boolean keepPwd;
	private TextView topHead, username, userpwd, bottomText;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the credentials the click handler last saved; if the entry is missing, login stays
		// null and both fields start empty.
		login = (Login) BrisaniaApplication.getCache().getAsObject("Login");
		mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
		intent = new Intent();

		topHead = new TextView(this);
		// RelativeLayout rules such as BELOW and RIGHT_OF refer to sibling ids, so each anchor
		// view gets a generated id before any rule uses it.
		topHead.setId(ViewIdGenerator.getId());
		topHeadRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topHeadRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		topHeadRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(topHead, topHeadRLP);

		midLayout = new RelativeLayout(this);
		midLayout.setId(ViewIdGenerator.getId());
		midLayoutRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		midLayoutRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the middle block under the title by referring to the title's id set above.
		midLayoutRLP.addRule(RelativeLayout.BELOW, topHead.getId());
		mainLayout.addView(midLayout, midLayoutRLP);

		username = new TextView(this);
		username.setTextColor(Color.parseColor("#333333"));
		username.setTextSize(BrisaniaHelper.px2sp(48));
		username.setText("帐号");
		username.setId(ViewIdGenerator.getId());
		usernameRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		usernameRLP.topMargin = BrisaniaHelper.px2dip(80);
		usernameRLP.leftMargin = BrisaniaHelper.px2dip(80);
		midLayout.addView(username, usernameRLP);

		usrAccount = new EditText(this);
		usrAccount.requestFocus();
		if (login != null)
			usrAccount.setText(login.getAccount());
		usrAccount.setSingleLine(true);
		usrAccount.setTextSize(BrisaniaHelper.px2sp(40));
		// Puts the cursor after any prefilled text, for example at index 5 for a five-character
		// account.
		usrAccount.setSelection(usrAccount.length());
		usrAccount.setId(ViewIdGenerator.getId());

		shape = new GradientDrawable();
		shape.setCornerRadius(5);
		// A stroke color of 0 is fully transparent, so this shape has the same stroke width as
		// shapeSel but no visible border.
		shape.setStroke(BrisaniaHelper.px2dip(5), 0);
		shape.setColor(Color.parseColor("#FFFFFF"));

		shapeSel = new GradientDrawable();
		shapeSel.setCornerRadius(5);
		shapeSel.setStroke(BrisaniaHelper.px2dip(5), Color.parseColor("#3399FF"));
		shapeSel.setColor(Color.parseColor("#FFFFFF"));

		// Both fields receive these same two drawable instances, with the blue-bordered shape
		// passed first.
		usrAccount.setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeDrawableList(shapeSel, shape));
		usrAccount.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));

		usrAccountRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dip(800), ViewGroup.LayoutParams.WRAP_CONTENT);
		usrAccountRLP.addRule(RelativeLayout.RIGHT_OF, username.getId());
		// ALIGN_TOP lines the field's top edge up with its label, and RIGHT_OF puts the field to
		// the label's right.
		usrAccountRLP.addRule(RelativeLayout.ALIGN_TOP, username.getId());
		usrAccountRLP.leftMargin = BrisaniaHelper.px2dip(40);
		usrAccountRLP.rightMargin = BrisaniaHelper.px2dip(80);
		midLayout.addView(usrAccount, usrAccountRLP);

		userpwd = new TextView(this);

		userpwd.requestFocus();
		userpwd.setId(ViewIdGenerator.getId());
		userpwd.setTextColor(Color.parseColor("#333333"));
		userpwd.setTextSize(BrisaniaHelper.px2sp(48));
		userpwd.setText("密码");
		userpwdRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		userpwdRLP.addRule(RelativeLayout.BELOW, username.getId());
		userpwdRLP.topMargin = BrisaniaHelper.px2dip(80);
		userpwdRLP.leftMargin = BrisaniaHelper.px2dip(80);
		midLayout.addView(userpwd, userpwdRLP);

		usrPwd = new EditText(this);
		if (login != null)
			usrPwd.setText(login.getPassword());
		usrPwd.setSingleLine(true);
		usrPwd.setTextSize(BrisaniaHelper.px2sp(40));
		usrPwd.setSelection(usrPwd.length());
		// The password variation masks what is typed and what was prefilled from the cache.
		usrPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		usrPwd.setId(ViewIdGenerator.getId());
		usrPwd.setBackgroundDrawable(BrisaniaHelper.BrisaniaShapeDrawableList(shapeSel, shape));
		usrPwd.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));

		usrPwdRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dip(800), ViewGroup.LayoutParams.WRAP_CONTENT);
		usrPwdRLP.addRule(RelativeLayout.RIGHT_OF, userpwd.getId());
		usrPwdRLP.addRule(RelativeLayout.ALIGN_TOP, userpwd.getId());
		usrPwdRLP.leftMargin = BrisaniaHelper.px2dip(40);
		usrPwdRLP.rightMargin = BrisaniaHelper.px2dip(80);
		midLayout.addView(usrPwd, usrPwdRLP);

		loginKeep = new Button(this);
		loginKeep.setTextColor(BrisaniaHelper.BrisaniaColorList("#000000", "#FFFFFF"));
		loginKeep.setTextSize(BrisaniaHelper.px2sp(48));
		loginKeep.setText("登录");
		loginKeep.setId(ViewIdGenerator.getId());
		loginKeepRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Anchors the button below the password label, centered across midLayout, with 50-pixel
		// margins (converted by px2dip) above and below.
		loginKeepRLP.addRule(RelativeLayout.BELOW, userpwd.getId());
		loginKeepRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loginKeepRLP.topMargin = BrisaniaHelper.px2dip(50);
		loginKeepRLP.bottomMargin = BrisaniaHelper.px2dip(50);
		midLayout.addView(loginKeep, loginKeepRLP);

		bottomLayout = new RelativeLayout(this);
		bottomLayout.setBackgroundColor(Color.parseColor("#333333"));
		bottomLayoutRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pins the full-width footer to the bottom of the root layout, independent of the middle
		// block.
		bottomLayoutRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayoutRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainLayout.addView(bottomLayout, bottomLayoutRLP);

		bottomText = new TextView(this);
		bottomText.setTextColor(Color.parseColor("#FFFFFF"));
		bottomText.setTextSize(BrisaniaHelper.px2sp(48));
		bottomText.setText("扫一扫，直接下载客户端。随时随地，快速记录。\n" +
				"或登录www.babyjournal.example，更多体验，期待您的加入！");
		bottomText.setPadding(0, BrisaniaHelper.px2dip(27), 0, BrisaniaHelper.px2dip(27));
		bottomText.setCompoundDrawablePadding(BrisaniaHelper.px2dip(40));
		bottomTextRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomTextRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		bottomLayout.addView(bottomText, bottomTextRLP);

		loginKeep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hides the keyboard for both fields before any hint or progress dialog appears.
				deleteKeyBoard(usrAccount);
				deleteKeyBoard(usrPwd);
				keepPwd = true;

				// With no network, the click shows a hint and still caches credentials whose
				// account passes the check, but it sends no request.
				if (!NetWork.isNetworkConnected(BrisaniaTVLogin.this)) {
					showBrisaniaHintLast("网络不通，请检查网络");
					// The account is accepted if either the name check or the email check passes;
					// otherwise nothing is cached.
					if (isNameString(usrAccount.getText().toString())
							|| isEmailString(usrAccount.getText().toString())) {
						if (login == null)
							login = new Login();
						login.setAccount(usrAccount.getText().toString());
						login.setPassword(usrPwd.getText().toString());
						BrisaniaApplication.getCache().put("Login", login);
					}
				} else {
					// With a network, a failing account check means no request is made and no
					// message is shown here.
					if (isNameString(usrAccount.getText().toString())
							|| isEmailString(usrAccount.getText().toString())) {
						if (login == null)
							login = new Login();
						login.setAccount(usrAccount.getText().toString());
						login.setPassword(usrPwd.getText().toString());
						BrisaniaApplication.getCache().put("Login", login);
						// login is assigned just above, which onPreExecute and doInBackground
						// depend on; each click needs a new task object because an AsyncTask runs
						// only once.
						new BrisaniaHttpLogin().execute();
					}
				}
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Consumes the menu key by returning true, so the base class never sees it.
		case KeyEvent.KEYCODE_MENU:
			showBrisaniaCenterToast("2013年12月29号");
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	private class BrisaniaHttpLogin extends
			AsyncTask<Void, Void, UserView> {

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
			// Runs on the UI thread before doInBackground, so the type is set on the shared Login
			// before it is serialized.
			login.setLoginType("meetstudio");
		}

		@Override
		protected UserView doInBackground(Void... params) {
			UserView response = null;
			try {
				// Sends the cached Login as the body, together with the shared requestHeaders.
				HttpEntity<Login> requestEntity = new HttpEntity<Login>(
						login, requestHeaders);
				RestTemplate restTemplate = new RestTemplate();
				// Appends converters to the template's default list; the Jackson converter writes
				// Login as JSON and reads the response body into a UserView.
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				ResponseEntity<UserView> responseEntity = restTemplate.exchange("https://www.babyjournal.example/login/rest", HttpMethod.POST,
						requestEntity, UserView.class);
				// Stores the status in the shared field that onPostExecute reads.
				mHttpStatusCode = responseEntity.getStatusCode().value();
				response = responseEntity.getBody();
			} catch (RestClientException e) {
				// With the default error handler, RestTemplate also throws on 4xx and 5xx
				// responses, so those land here as -1 along with connection failures, and the
				// response stays null.
				mHttpStatusCode = -1;
			}

			return response;
		}

		@Override
		protected void onPostExecute(UserView result) {
			dismissProgressDialog();
			// There are three outcomes: -1 for an exception, success for status 200 with a body
			// whose error code is "0", and anything else.
			if (mHttpStatusCode == -1) {
				showBrisaniaHintLast("网络不给力哦~");
			} else if (mHttpStatusCode == 200 && result != null
					&& result.getErrorCode().equals("0")) {
				// Counts successful logins as a string: the first success stores "0", and later
				// ones step it "0" to "1" to "2".
				String mHintTime = BrisaniaApplication.getCache().getAsString("hint");
				if (mHintTime != null) {
					BrisaniaApplication.getCache().put("hint", (Integer.valueOf(mHintTime) + 1) + "");
				} else
					BrisaniaApplication.getCache().put("hint", "0");

				// Saves the whole UserView as JSON under the key "UserView" before the next screen
				// opens.
				PreferencesUtils.putString(getApplicationContext(), "UserView", BrisaniaHelper.getJsonString(result));
				intent.setClass(BrisaniaTVLogin.this, BrisaniaBabyChoose.class);
				startActivity(intent);

				if (!keepPwd)
					usrPwd.setText("");
			} else {
				// A null body with a status other than 200 or -1 shows no message at all.
				if (result != null )
					showBrisaniaHintLast(result.getErrorReason());
			}
		}

	}

}
