/*
 * Text-input dialog fragment. Callers set the title, the stored text and the listener before it is
 * shown, since onCreateDialog reads the title only once. The dialog has that title, one white edit
 * field, and confirm and cancel buttons. Confirm stores the field's contents and sends the
 * listener a Bundle holding only "text". Cancel sends "result" set to false plus whatever text is
 * stored, which comes from setText or from an earlier confirm. setText only fills the stored
 * value, not the field. With no listener set, either button just closes the dialog and nothing is
 * reported.
 */
package com.brisania.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.meet.baby.R;

public class BrisaniaInputDialog extends DialogFragment {

	private EditText editText;

	/**
	 * Read only when the dialog is built, so later changes do not reach a dialog already showing.
	 */
	private String title = null;
	private String text = null;

	private EditDialogListener dismissListener = null;

	public static BrisaniaInputDialog newInstance() {
		return new BrisaniaInputDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder;
		// The builder constructor that takes a theme exists only from Honeycomb on, so older
		// platforms use the default theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(getActivity());
		} else {
			builder = new AlertDialog.Builder(getActivity(),
					R.style.ThemeTransparent);
		}

		builder.setTitle(title);

		LinearLayout main = new LinearLayout(getActivity());
		main.setPadding(BrisaniaHelper.px2dip(20), 
				BrisaniaHelper.px2dip(20), 
				BrisaniaHelper.px2dip(20), 
				BrisaniaHelper.px2dip(20));
		main.setGravity(Gravity.CENTER);

		editText = new EditText(getActivity());
		editText.setBackgroundColor(Color.WHITE);
		main.addView(editText,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setView(main);

		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Stored in the field as well, so a later cancel reports this confirmed
						// text.
						text = editText.getText().toString();
						if (DebugConfig.debug) {
							Log.v("QiLog",
									"com.brisania.widgets.BrisaniaStringEditDialog.onClick ~~~ "
											+ text);
						}
						closeData(text);
					}
				});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				close(false);
			}
		});

		return builder.create();
	}

	public void setDismissListener(EditDialogListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public interface EditDialogListener {
		public void onBrisaniaStringEditDialogListener(Bundle arg);
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Bundle keys: "result" holds the given flag and "text" holds the stored field.
	 */
	private void close(boolean isupdate) {
		Bundle args = new Bundle();
		args.putBoolean("result", isupdate);
		args.putString("text", text);
		if (DebugConfig.debug) {
			Log.v("QiLog",
					"com.brisania.widgets.BrisaniaStringEditDialog.close ~~~ "
							+ args.getString("text"));
		}
		if (dismissListener != null) {
			dismissListener.onBrisaniaStringEditDialogListener(args);
		}
	}

	/**
	 * This bundle has no "result" key, so a listener can tell confirm from cancel with
	 * containsKey("result"); getBoolean returns false for both.
	 */
	private void closeData(String text) {
		Bundle args = new Bundle();
		args.putString("text", text);
		if (DebugConfig.debug) {
			Log.v("QiLog",
					"com.brisania.widgets.BrisaniaStringEditDialog.close ~~~ "
							+ args.getString("text"));
		}
		if (dismissListener != null) {
			dismissListener.onBrisaniaStringEditDialogListener(args);
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
