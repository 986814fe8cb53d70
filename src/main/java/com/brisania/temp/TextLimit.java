package com.brisania.temp;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Watches a comment input: shows the clear icon only while there is text, and cuts the text back
 * to {@link #MAX_LENGTH} characters with a toast when more is typed or pasted.
 */
public class TextLimit {
	/** 评论最大字数 */
	public static final int MAX_LENGTH = 140;

	private Context context;
	private EditText input;
	private ImageView iconCancel;

	public TextLimit(Context context, EditText input, ImageView iconCancel) {
		this.context = context;
		this.input = input;
		this.iconCancel = iconCancel;
		// textWatcher is a field initializer, and those run before the constructor body, so it is
		// already set here though declared below.
		input.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (iconCancel != null) {
				// iconCancel may be null; the length limit still applies then.
				iconCancel.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The limit counts chars: pasting 200 into an empty input keeps the first 140 and
			// shows one toast.
			if (s.length() > MAX_LENGTH) {
				Toast.makeText(context, "输入已经达到上限了哦~", Toast.LENGTH_SHORT).show();
				// Deleting from the Editable calls this watcher again, now within the limit.
				s.delete(MAX_LENGTH, s.length());
				// Puts the cursor at the end of the kept text.
				input.setSelection(s.length());
			}
		}
	};
}
