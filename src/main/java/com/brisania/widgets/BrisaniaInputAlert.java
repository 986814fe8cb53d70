/*
 * Dialog in the Dialog style that holds one InputAlertView inside a plain LinearLayout. The layout
 * gives the view side margins. The window is centred, spans the full width, is as tall as its
 * content and closes on a touch outside it. getText and getInputAlertView let callers read the
 * entered text or reach the view directly.
 */
package com.brisania.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.view.InputAlertView;
import com.meet.baby.R;

public class BrisaniaInputAlert extends Dialog{
	InputAlertView inputAlertView;
	
	public InputAlertView getInputAlertView() {
		return inputAlertView;
	}
	
	public BrisaniaInputAlert(Context context) {
		super(context, R.style.Dialog);
		
		// Created before the window setup so it exists from construction and the getters never
		// return null.
		inputAlertView = new InputAlertView(context);
		
		LinearLayout inputBg = new LinearLayout(context);
		LinearLayout.LayoutParams inputBgLLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		inputBgLLP.setMargins(BrisaniaHelper.px2dim(30), 
				0, 
				BrisaniaHelper.px2dim(30), 
				0);
		inputBg.addView(inputAlertView, inputBgLLP);
		
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		onWindowAttributesChanged(lp);
		this.getWindow().setContentView(inputBg);
		this.getWindow().setGravity(Gravity.CENTER);
		this.setCanceledOnTouchOutside(true);
		// The window is made full width, so the only side gap comes from the layout's margins.
		this.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.setCanceledOnTouchOutside(true);
	}
	
	public String getText() {
		return inputAlertView.getText();
	}
	
}
