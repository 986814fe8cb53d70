/*
 * Shows an edit dialog built from an AlertDialog whose view is one EditText in a padded, centered
 * LinearLayout, with confirm and cancel buttons. Callers create it with newInstance, then call
 * setTitle, setText and setDismissListener before the dialog is built, since onCreateDialog reads
 * title once. Confirm copies the typed text into the text field and reports it through closeData
 * with result true. Cancel reports result false with whatever the text field holds, so the
 * listener gets a Bundle with the keys result and text either way.
 */
package com.brisania.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.meet.baby.R;

public class BrisaniaStringEditDialog extends DialogFragment {
	/**
	 * Null until setTitle is called. It is read only when onCreateDialog builds the dialog, so a
	 * later setTitle does not change a dialog already shown.
	 */
	private String title = null;
	/**
	 * Holds the value from setText. It is overwritten with the typed text on confirm and sent back
	 * unchanged on cancel.
	 */
	private String text = null;
	private EditDialogListener dismissListener = null;
	private EditText editText;
	public static BrisaniaStringEditDialog newInstance() {
		return new BrisaniaStringEditDialog();
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alert_dialog_builder = null;
		// Before Honeycomb the builder constructor that takes a theme is not available, so the
		// default theme is used there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			alert_dialog_builder = new AlertDialog.Builder(getActivity());
		} else {
			// 创建自定义样式dialog
			alert_dialog_builder = new AlertDialog.Builder(getActivity(),
					R.style.ThemeTransparent);
		}
		alert_dialog_builder.setTitle(title);
		LinearLayout main = new LinearLayout(getActivity());
		main.setPadding(BrisaniaHelper.px2dip(20f), BrisaniaHelper.px2dip(20f), BrisaniaHelper.px2dip(20f), BrisaniaHelper.px2dip(20f));
		main.setGravity(Gravity.CENTER);
		editText = new EditText(getActivity());
		editText.setBackgroundColor(0xFFFFFFFF);
		main.addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		alert_dialog_builder.setView(main);
		alert_dialog_builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Stored in the field before closeData so that the field matches what the
						// listener received.
						text = editText.getText().toString();
						if(DebugConfig.debug){
							Log.v("QiLog", "com.brisania.widgets.BrisaniaStringEditDialog.onClick ~~~ "+text);
					     }
						closeData(text);
					}
				});
		alert_dialog_builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The text sent here comes from the field, not from the EditText, so
						// typing and then cancelling reports the earlier value.
						close(false);
					}
				});
		return alert_dialog_builder.create();
	}
	/**
	 * Should be called before either button is pressed; without a listener (for example after
	 * the fragment is re-created), close and closeData report nothing.
	 */
	public void setDismissListener(EditDialogListener listener) {
		dismissListener = listener;
	}

	public void setText(String text) {
		this.text = text;
	}

	private void close(boolean isupdate) {
		Bundle b = new Bundle();
		b.putBoolean("result", isupdate);
		b.putString("text", text);
		if(DebugConfig.debug){
			Log.v("QiLog", "com.brisania.widgets.BrisaniaStringEditDialog.close ~~~ "+b.getString("text"));
		}
		if (dismissListener != null) {
			dismissListener.onBrisaniaStringEditDialogListener(b);
		}
	}
	
	/**
	 * Like close, a "result" key is written here, set to true so a listener can tell a confirm
	 * from a cancel.
	 */
	private void closeData(String value) {
		Bundle b = new Bundle();
		b.putBoolean("result", true);
		b.putString("text", value);
		if(DebugConfig.debug){
			Log.v("QiLog", "com.brisania.widgets.BrisaniaStringEditDialog.close ~~~ "+b.getString("text"));
		}
		if (dismissListener != null) {
			dismissListener.onBrisaniaStringEditDialogListener(b);
		}
	}

	public interface EditDialogListener {
		void onBrisaniaStringEditDialogListener(Bundle op);
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
