/*
 * Keyboard and EditText helpers: four wrappers around InputMethodManager, etHandle, and
 * sortString, which turns a semicolon-separated string into lines. etHandle gives an EditText a
 * length cap and a tap-to-clear icon through a TextWatcher and an OnTouchListener that work as a
 * pair. The watcher adds or removes the icon as text appears or empties, and the touch listener
 * clears the text when the right edge is tapped.
 */
package com.brisania.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

public class ViewHandleUtils {
	public static void showKeyBoard(Context context, EditText et) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
	}

	public static void deleteKeyBoard(Context context, EditText et) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * toggleSoftInput flips the current keyboard state rather than only hiding it, so an already
	 * hidden keyboard gets shown. hideKeyBoardForce below does exactly the same.
	 */
	public static void deleteKeyBoardForce(Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	public static void hideKeyBoardForce(Context context) {

		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * 处理 简述输入框 使其有最高输入输入字数 和 清除显示图标处理
	 * 
	 * @param context
	 *            上下文
	 * @param mEditText
	 *            简述EditText实例
	 * @param length
	 *            简述最大长度值
	 */
	public static EditText etHandle(final Context context, final EditText mEditText,
			final int length) {
		TextWatcher textWatcher = new TextWatcher() {
			private CharSequence temp;
			// Tracks whether the clear icon is absent, so drawables are only reset when the text
			// switches between empty and non-empty.
			private boolean isnull = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
				if (TextUtils.isEmpty(s)) {
					if (!isnull) {
						mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
								null);
						isnull = true;
					}
				} else {
					if (isnull) {
						mEditText.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								context.getResources().getDrawable(
										R.drawable.icon_cancel), null);
						isnull = false;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				/** 超过最大长度时截掉多出的内容 */
				if (temp.length() > length) {
					if (temp.length() > 0) {
						Toast.makeText(context, "输入已经达到上限了哦~", Toast.LENGTH_SHORT).show();
						// temp was set by onTextChanged, which runs first. With length 10, a paste
						// reaching 13 characters deletes positions 10 to 12. setText then
						// re-enters the watcher with 10 characters, which passes the check.
						s.delete(length, temp.length());
						mEditText.setText(s);
						mEditText.setSelection(s.length());
					}
				}
			}
		};

		mEditText.addTextChangedListener(textWatcher);
		OnTouchListener onTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isCleanContent = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					int drawableW = context.getResources().getDrawable(R.drawable.icon_more_change)
							.getIntrinsicWidth();
					// The hit zone is the drawable's intrinsic width plus a margin from
					// BrisaniaHelper.px2dim(10.0F), measured from the right edge. For a 600-wide
					// view, a 40-wide drawable and a 20 margin, an up event past x = 540 clears
					// the text.
					if (curX > v.getWidth() - drawableW - BrisaniaHelper.px2dim(10.0F)) {
						if (!TextUtils.isEmpty(mEditText.getText())) {
							mEditText.setText("");
							mEditText.setCompoundDrawablesWithIntrinsicBounds(null,
									null, null,
									null);
							// 清空
							int cacheInputType = mEditText.getInputType(); // backup
																			// the
																			// input
																			// type
							mEditText.setInputType(InputType.TYPE_NULL); // disable
																			// soft
																			// input
							mEditText.onTouchEvent(event); // call
															// native
															// handler
							mEditText.setInputType(cacheInputType); // restore
																	// input
																	// type
							isCleanContent = true;
							break;
						}
						break;
					}
					break;
				default:
					break;
				}
				// Returning true only after a clear consumes that up event. Every other touch
				// returns false, so the EditText handles it normally.
				return isCleanContent;
			}
		};
		mEditText.setOnTouchListener(onTouchListener);
		return mEditText;
	}

	/**
	 * Splits on semicolons and joins the pieces with newlines after a leading space, so "a;b;c"
	 * becomes " a\nb\nc". split drops trailing empty pieces, so "a;b;" gives " a\nb". text must
	 * not be null.
	 */
	public static String sortString(String text) {
		String[] strings = text.split(";");
		StringBuffer sb = new StringBuffer();
		sb.append(" ");
		for (int i = 0; i < strings.length; i++) {
			if (i == strings.length - 1) {
				sb.append(strings[i]);
			} else {
				sb.append(strings[i] + "\n");
			}
		}
		return sb.toString();
	}

}
