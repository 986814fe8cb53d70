/*
 * Dialog in the TransparentProgressDialog style that shows one message: a centred, padded TextView
 * with white text on a rounded green background, stretched to the window width with its height
 * fitted to the text.
 */
package com.brisania.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

public class BrisaniaMsg extends ProgressDialog {
	private Context mContext;
	/**
	 * The text is fixed at construction; onCreate reads it once when it builds the view.
	 */
	private String msgText=""; 

	public BrisaniaMsg(Context context, String msg) {
		super(context,R.style.TransparentProgressDialog);
		mContext = context;
		msgText=msg;		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView msg = new TextView(mContext);
		msg.setGravity(Gravity.CENTER);
		msg.setTextColor(Color.parseColor("#FFFFFF"));		
		msg.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#5FA863",BrisaniaHelper.px2dim(3)));
		msg.setTextSize(BrisaniaHelper.px2sp(50));
		msg.setText(msgText);
		msg.setPadding(BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(5));
		setContentView(msg);			
	}
}
