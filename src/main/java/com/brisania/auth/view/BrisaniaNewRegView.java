/*
 * Builds a vertical registration form in code: a round photo, then nickname, email and password
 * fields, then a register text button, stacked in the order they are added. The constructor calls
 * setMore before setLogin, because the button's layout rule reads the password field's id. Two
 * text watchers call the static filters on each edit to strip a trailing run of characters outside
 * an allowed set. The nickname watcher also cuts the text to ten characters. The getters expose
 * each field, the photo and the button.
 */
package com.brisania.auth.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class BrisaniaNewRegView extends LinearLayout {
	protected EditText mNickName;
	protected EditText mEmail;
	protected EditText mPassword;
	protected RoundedImageView mCirclePhoto;
	protected TextView mRegister;
	protected Context context;

	public EditText getmNickName() {
		return mNickName;
	}

	public EditText getmEmail() {
		return mEmail;
	}

	public EditText getmPassword() {
		return mPassword;
	}

	public RoundedImageView getmCirclePhoto() {
		return mCirclePhoto;
	}

	public TextView getmRegister() {
		return mRegister;
	}

	public BrisaniaNewRegView(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.parseColor("#EEEEEE"));
		// setMore must come first, because setLogin's BELOW rule reads mPassword's id and setMore
		// assigns it.
		setMore();
		setLogin();

		// Runs after setLogin, so these equal paddings replace the bottom-only padding that
		// setLogin sets.
		this.setPadding(BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20),
				BrisaniaHelper.px2dim(20), BrisaniaHelper.px2dim(20));
	}

	@SuppressWarnings("deprecation")
	protected void setMore() {
		this.mCirclePhoto = new RoundedImageView(getContext());
		this.mCirclePhoto.setBackgroundResource(R.drawable.mami);
		this.mCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The picture is set as the background, not as the image source. This call makes
		// RoundedImageView apply the corner radius to that background drawable too.
		this.mCirclePhoto.mutateBackground(true);
		this.mCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(90));
		this.mCirclePhoto.setId(ViewIdGenerator.getId());
		RelativeLayout.LayoutParams mCirclePhotoRLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dim(120), BrisaniaHelper.px2dim(120));
		mCirclePhotoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mCirclePhotoRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(this.mCirclePhoto, mCirclePhotoRLP);

		// The three fields get different eight-value arrays: the nickname has its first four
		// values nonzero, the email has all zero, and the password has its last four nonzero.
		this.mNickName = new QEditText(getContext(), R.drawable.icon_cancel,
				new float[] { 5, 5, 5, 5, 0, 0, 0, 0 });
		this.mNickName.setId(ViewIdGenerator.getId());
		this.mNickName.setHint(context.getString(R.string.hint_bindName));
		this.mNickName.setPadding(BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10));
		mNickName.addTextChangedListener(new TextWatcher() {
			// Written by onTextChanged and read by afterTextChanged to decide whether to cut the
			// text.
			private int textLength = 0;
			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// This value is overwritten below with the field's length once filtering is done.
				textLength = before + count;

				String editable = mNickName.getText().toString();
				String str = stringFilter(editable);
				// The text is rewritten only when the filter removed something, e.g. "ab c!"
				// becomes "ab c". setText re-enters this watcher, and that second pass finds no
				// trailing run to strip, so it stops there. The cursor is then moved to the end on
				// every change.
				if (!editable.equals(str)) {
					mNickName.setText(str);
				}
				// 设置新的光标所在位置
				mNickName.setSelection(mNickName.length());
				// afterTextChanged uses this filtered length, not the before + count value set
				// above.
				textLength = mNickName.length();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int mMaxLenth = 10;
				// The cursor was just moved to the end, so deleting from index 10 to selectionEnd
				// drops everything past ten characters. For example, typing an eleventh letter
				// after "abcdefghij" gives selectionEnd 11, and delete(10, 11) brings the text
				// back to "abcdefghij".
				if (textLength > mMaxLenth) {
					selectionEnd = mNickName.getSelectionEnd();
					s.delete(mMaxLenth, selectionEnd);
					// On API 17 and later the trimmed text is also written back through setText,
					// which runs the watcher again on the shorter text.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						mNickName.setText(s.toString()); // 设置删除后的字符
				}

			}
		});
		RelativeLayout.LayoutParams QEditTextRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		QEditTextRLP.addRule(RelativeLayout.BELOW,
				this.mCirclePhoto.getId());
		QEditTextRLP.topMargin = BrisaniaHelper.px2dim(15);
		this.addView(this.mNickName, QEditTextRLP);

		this.mEmail = new QEditText(getContext(), R.drawable.icon_cancel,
				new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		this.mEmail.setHint(context.getString(R.string.hint_bindName_email));

		this.mEmail.setId(ViewIdGenerator.getId());
		this.mEmail.setPadding(BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10));
		// Unlike the nickname watcher, this one moves the cursor only when the filter changed the
		// text, and it sets no length limit.
		mEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String editable = mEmail.getText().toString();
				String str = emailFilter(editable);
				if (!editable.equals(str)) {
					mEmail.setText(str);
					// 设置新的光标所在位置
					mEmail.setSelection(mEmail.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		RelativeLayout.LayoutParams QEditTextRLP1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		QEditTextRLP1.addRule(RelativeLayout.BELOW, this.mNickName.getId());
		this.addView(this.mEmail, QEditTextRLP1);

		// mPassword
		this.mPassword = new QEditText(getContext(), R.drawable.icon_cancel,
				new float[] { 0, 0, 0, 0, 5, 5, 5, 5 });
		this.mPassword.setId(ViewIdGenerator.getId());
		this.mPassword
				.setHint(context.getString(R.string.hint_bindName_passcode));
		// Combining the text class with the password variation makes the field show masked input.
		// No watcher is attached here, so the password is not filtered.
		this.mPassword
				.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		this.mPassword.setPadding(BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10));
		
		RelativeLayout.LayoutParams QEditTextRLP2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		QEditTextRLP2.addRule(RelativeLayout.BELOW, this.mEmail.getId());
		this.addView(this.mPassword, QEditTextRLP2);
	}

	protected void setLogin() {
		this.mRegister = new TextView(context);
		this.mRegister.setGravity(Gravity.CENTER);
		this.mRegister.setPadding(BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10));
		this.mRegister.setId(ViewIdGenerator.getId());
		this.mRegister.setBackgroundDrawable(BrisaniaHelper
				.BrisaniaRoundShapeColorSelector("#296BAB", "#5FA863", 5));
		RelativeLayout.LayoutParams mRegisterRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// This rule needs mPassword to have its id already, so setLogin must be called after
		// setMore.
		mRegisterRLP.addRule(RelativeLayout.BELOW, this.mPassword.getId());
		mRegisterRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRegisterRLP.setMargins(0, BrisaniaHelper.px2dim(25), 0, 0);
		this.mRegister.setTextColor(BrisaniaHelper.BrisaniaColorList("#979797",
				"#ffffff"));
		this.mRegister.setText(R.string.register);
		this.mRegister.setTextSize(BrisaniaHelper.px2sp(30));
		// This padding lasts only until the constructor's setPadding call that follows setLogin.
		this.setPadding(0, 0, 0, BrisaniaHelper.px2dim(25));
		this.addView(this.mRegister, mRegisterRLP);
	}

	public static String stringFilter(String str) throws PatternSyntaxException {
		// 去掉末尾不是字母、数字或汉字的字符
		String regEx = "[^\\u4e00-\\u9fa5a-zA-Z0-9]+$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/**
	 * Uses the same trailing-run rule as stringFilter, with ASCII letters, digits, hyphen, @,
	 * underscore and dot allowed. "x y" stays unchanged, because its space is not at the end.
	 */
	private static String emailFilter(String str)
			throws PatternSyntaxException {
		// 去掉末尾不是字母、数字或 -@_. 的字符
		String regEx = "[^a-zA-Z0-9\\-@_.]+$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}
}
