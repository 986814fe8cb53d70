/*
 * Shows a BindEmailAlertView inside a MyAlert with no background, and the alert cancels on a touch
 * outside it. The entered text is read back through getText.
 */
package com.brisania.temp;

import android.content.Context;
import android.view.Gravity;
import android.widget.TableLayout;

import com.brisania.App.BrisaniaHelper;

@Deprecated
public class BindEmailAlert extends MyAlert{

	
	BindEmailAlertView alertView;
	public BindEmailAlertView getAlertView() {
		return alertView;
	}
	public BindEmailAlert(Context context) {
		super(context);
		this.setGravity(Gravity.TOP);
		alertView=new BindEmailAlertView(context);
		setView(alertView);
		alertView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		int baseHeight=(BrisaniaHelper.screenHeight-BrisaniaHelper.dip2px(680))/2;
		// The bottom padding is half the screen height less 20dp, which keeps the content in the
		// upper part of the alert.
		super.alertView.setPadding(BrisaniaHelper.dip2px(24), BrisaniaHelper.dip2px(50), BrisaniaHelper.dip2px(24),BrisaniaHelper.screenHeight/2-BrisaniaHelper.dip2px(20));
		setBg(null);
		setCanceledOnTouchOutside(true);
	}
	public String getText() {
		return alertView.getText();
	}
}
