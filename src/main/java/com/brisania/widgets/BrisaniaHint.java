/*
 * Progress dialog in the TransparentProgressDialog style whose whole content is one centred
 * message. The message is white text on a dark box with rounded corners. The text is passed to the
 * constructor and shown when the dialog is first created.
 */
package com.brisania.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

public class BrisaniaHint extends ProgressDialog {
	private Context mContext;
	private String msgText;

	public BrisaniaHint(Context context, String msg) {
		super(context, R.style.TransparentProgressDialog);
		mContext = context;
		msgText = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent sets up its own layout first, and the later setContentView replaces it with
		// the message view.
		super.onCreate(savedInstanceState);

		TextView msg = new TextView(mContext);
		msg.setGravity(Gravity.CENTER);
		msg.setTextColor(Color.parseColor("#FFFFFF"));
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(8);
		shape.setColor(Color.parseColor("#333333"));
		msg.setBackgroundDrawable(shape);
		msg.setTextSize(BrisaniaHelper.px2sp(60));
		msg.setText(msgText);
		msg.setPadding(BrisaniaHelper.px2dip(30),
				BrisaniaHelper.px2dip(30),
				BrisaniaHelper.px2dip(30),
				BrisaniaHelper.px2dip(30));
		
		setContentView(msg);
	}
}
