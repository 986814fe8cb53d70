/*
 * Builds a password-change screen in code: a top bar with back and confirm buttons sits above two
 * masked fields, the first drawn with a grey underline. Confirm checks the trimmed input locally
 * and, only when every check passes, calls modifyPassword. That method posts the old password, new
 * password and stored uid through the shared Volley queue and parses the JSON reply into a
 * UserView. An error code of "0" hides the keyboard, shows a success face and closes the screen;
 * any other outcome shows a hint and leaves the screen open.
 */
package com.brisania.deprecated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.data.PasswordInfo;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.io.IOException;

@Deprecated
public class SettingPassword extends BrisaniaBase {

	private static final String TAG = "SettingPassword";

	private RelativeLayout mainLayout;
	private RelativeLayout.LayoutParams mainLayoutRLP;

	private BrisaniaTop mBrisaniaTop;
	private RelativeLayout.LayoutParams mBrisaniaTopRLP;

	private RelativeLayout.LayoutParams linearLayoutRLP;

	private QEditText oldPass;
	private RelativeLayout.LayoutParams oldPassRLP;

	private EditText newPass;
	private RelativeLayout.LayoutParams newPassRLP;

	private PasswordInfo passwordInfo;
	
	/**
	 * Red round marker passed to setError beside each message; it gets bounds in onCreate because
	 * setError with a Drawable draws the icon at its existing bounds.
	 */
	private GradientDrawable errDrawable;
	
	/**
	 * User id read from preferences in onCreate; it is 0 when nothing is stored, and is sent
	 * unchanged in the request.
	 */
	private long uid;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window rather than resizing it when the keyboard opens, and asks for the
		// keyboard to show on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		errDrawable = BrisaniaHelper.BrisaniaRoundShape("#FF0000", BrisaniaHelper.px2dim(30));
		errDrawable.setBounds(0, 0, BrisaniaHelper.px2dim(30), BrisaniaHelper.px2dim(30));
		uid =  PreferencesUtils.getLong(this, "uid", 0);
		mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));
		mainLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mainLayout.setLayoutParams(mainLayoutRLP);
		setContentView(mainLayout);

		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, R.string.title_passcodeMotify,R.drawable.icon_right);
		// The right button is the confirm action, so it is made visible here.
		mBrisaniaTop.getmRightBtn().setVisibility(View.VISIBLE);
		// A generated id is required so the field container can be placed BELOW this bar.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(15));
		oldPass = new QEditText(this);
		oldPass.setHint(R.string.hint_code_oldCode);
		oldPass.setBackgroundColor(Color.WHITE);
		// The password variation only masks characters when combined with the text class.
		oldPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		linearLayout.addView(oldPass);
		newPass = new EditText(this);
		newPass.setHint(R.string.hint_code_newCode);
		newPass.setBackgroundColor(Color.WHITE);
		newPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		linearLayout.addView(newPass);
		linearLayoutRLP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		linearLayoutRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		linearLayoutRLP.addRule(RelativeLayout.BELOW,mBrisaniaTop.getId());
		mainLayout.addView(linearLayout, linearLayoutRLP);
		
		// Hides the keyboard for both fields before finishing, so it does not stay open over the
		// previous screen.
		mBrisaniaTop.getmLeftBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteKeyBoard(oldPass);
				deleteKeyBoard(newPass);
				finish();
			}
		});
		mBrisaniaTop.getmRightBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty old password, empty new
				// password, then a new-password length outside 6 to 32 after trimming. For
				// example, "abc12" (5 characters) fails the third check, which puts the error on
				// newPass and focuses it.
				String oldpass = oldPass.getText().toString().trim();
				String newpass = newPass.getText().toString().trim();
				if(oldpass.isEmpty()) {
					oldPass.setError(Html.fromHtml("<font color=#FF0000>您还没输入原来的密码哦~</font>"), errDrawable);
					oldPass.requestFocus();
				}
				else if(newpass.isEmpty()) {
					newPass.setError(Html.fromHtml("<font color=#FF0000>您要输入新的密码哦~</font>"), errDrawable);
					newPass.requestFocus();
				}
				else if(newpass.length() < 6 || newpass.length() > 32) {
					newPass.setError(Html.fromHtml("<font color=#FF0000>必须为6~32位哦</font>"), errDrawable);
					newPass.requestFocus();
				}
				else {
					modifyPassword();
				}
			}
		});

	}


	/**
	 * Reads both fields again and trims them the same way as the click handler, so the values sent
	 * match the ones just checked. It shows a progress dialog, and each callback dismisses it
	 * before doing anything else.
	 */
	private void modifyPassword() {
		showLoadingProgressDialog();
		String url = "http://www.service.example/api/user/password/modify";
		passwordInfo = new PasswordInfo();
		passwordInfo.setOldPassword(oldPass.getText().toString().trim());
		passwordInfo.setPassword(newPass.getText().toString().trim());
		passwordInfo.setUid(uid);
		// Nothing is sent until the request is queued at the end of this method.
		BrisaniaHttpPost post = new BrisaniaHttpPost(url,passwordInfo,
		new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				try {
					// A parse failure goes to the IOException branch and shows the same busy hint
					// as a null result.
					UserView userInfo = new ObjectMapper().readValue(response,UserView.class);
					// Success means only the string code "0"; any other code shows the server's
					// errorReason and keeps the screen open for another try.
					if(userInfo != null && userInfo.getErrorCode().equals("0")) {
						deleteKeyBoard(oldPass);
						deleteKeyBoard(newPass);
						showSmileyFace("修改成功");
						finish();
					}
					else if(userInfo != null) showBrisaniaHintLast(userInfo.getErrorReason());
					else showBrisaniaHintLast("服务器繁忙，请稍后再试");
				} catch (IOException e) {
					e.printStackTrace();
					showBrisaniaHintLast("服务器繁忙，请稍后再试");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network failure the screen stays open and a cry face shows the bad_network
				// text.
				dismissProgressDialog();
				Log.d(TAG, "msg" + volleyError.getMessage());
				showCryFace(getString(R.string.bad_network));
			}
		});
		BrisaniaVolley.addRequest(post);
	}
	
	
	/**
	 * EditText that draws a light-grey bottom line, one px2dim(1) wide, before the normal drawing,
	 * which gives an underline on the white background. It reuses the view's own text Paint
	 * instead of allocating one on each draw.
	 */
	private class QEditText extends EditText {
		private Paint paint = getPaint();
		public QEditText(Context context) {
			super(context);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			paint.setColor(Color.parseColor("#E0E0E0"));
			paint.setStrokeWidth(BrisaniaHelper.px2dim(1));
			// A y value of getHeight() - 1 puts the line on the last pixel row inside the view's
			// bounds.
			canvas.drawLine(0, getHeight() -1, getWidth(), getHeight() -1, paint);
			super.onDraw(canvas);
		}
	}
}
