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

/**
 * Same as BrisaniaHint, but with smaller text aligned to the bottom centre.
 */
public class BrisaniaHintLast extends ProgressDialog {
	private Context mContext;
	private String msgText;

	public BrisaniaHintLast(Context context, String msg) {
		super(context, R.style.TransparentProgressDialog);
		mContext = context;
		msgText = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView msg = new TextView(mContext);
		// Text sits at the bottom centre of the box, and is smaller than in BrisaniaHint.
		msg.setGravity(Gravity.BOTTOM|Gravity.CENTER);
		msg.setTextColor(Color.parseColor("#FFFFFF"));
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(8);
		shape.setColor(Color.parseColor("#333333"));
		msg.setBackgroundDrawable(shape);
		msg.setTextSize(BrisaniaHelper.px2sp(25));
		msg.setText(msgText);
		msg.setPadding(BrisaniaHelper.px2dip(30),
				BrisaniaHelper.px2dip(30),
				BrisaniaHelper.px2dip(30),
				BrisaniaHelper.px2dip(30));
		
		setContentView(msg);
	}

}
