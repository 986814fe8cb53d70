/*
 * Lays out a prompt in a RelativeLayout: a white title at the top, a black description under it, a
 * text input under that, and send and cancel buttons at the bottom left and bottom right. The
 * constructor creates every child and gives each its id first. The three add steps then attach the
 * children with rules that refer to those ids. Getters expose the children so callers can change
 * texts or attach handlers.
 */
package com.brisania.temp;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

public class BindEmailAlertView extends RelativeLayout{
	
    EditText input;
	Button okBbButton;
	Button cancelBbButton;
	TextView textView;
	TextView description;
	public Button getOkBbButton() {
		return okBbButton;
	}
	public Button getCancelBbButton() {
		return cancelBbButton;
	}
	public TextView getTitle() {
		return textView;
	}
	public TextView getDescription(){
		return description;
	}
	public EditText getInput() {
		return input;
	}

	/**
	 * These small fixed ids only link the RelativeLayout rules among these children, so each must
	 * differ from the others in this view.
	 */
	private static final int ID_TITLE=10;
	private static final int ID_DESCRIPTION=15;
	private static final int ID_LIST=20;
	private static final int ID_OK=30;
	private static final int ID_CANCEL=40;

	public BindEmailAlertView(Context context) {
		super(context);
		input=new EditText(context);
		input.setId(ID_LIST);
		input.setGravity(Gravity.TOP);
		textView=new TextView(context);
		textView.setId(ID_TITLE);
		okBbButton = new Button(context);
		okBbButton.setId(ID_OK);
		cancelBbButton = new Button(context);
		cancelBbButton.setId(ID_CANCEL);
		description=new TextView(context);
		description.setId(ID_DESCRIPTION);
		addTitle();
		addList();
		addButton();
	}
	/**
	 * Returns the input's current text; an empty field gives "".
	 */
	public String getText(){
		String ret=input.getText().toString();
		if(ret==null){
			ret="";
		}
		return ret;
	}
	private void addTitle() {
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(CENTER_HORIZONTAL);
		params.topMargin=BrisaniaHelper.dip2px(10);
		textView.setLayoutParams(params);
		addView(textView);
		textView.setText(R.string.prompt_dlg_verify_title);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Sizes come from dip2px in px units, so they scale with screen density but not with the
		// user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrisaniaHelper.dip2px(24));
		textView.setTextColor(Color.WHITE);
	}
	private void addList() {
		description.setText(R.string.prompt_dlg_verify_title);
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, BrisaniaHelper.dip2px(22));
		description.setTextColor(Color.BLACK);
		LayoutParams lp_desc = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp_desc.addRule(BELOW,ID_TITLE);
		lp_desc.addRule(CENTER_HORIZONTAL);
		lp_desc.topMargin=BrisaniaHelper.dip2px(22);
		lp_desc.leftMargin=BrisaniaHelper.dip2px(24);
		lp_desc.rightMargin=BrisaniaHelper.dip2px(24);
		addView(description,lp_desc);
		// Rules put the input both below the description and above the OK button, so it sits in
		// the gap between them. Its 48dp side margins indent it more than the description's 24dp.
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT,BrisaniaHelper.dip2px(20));
		params.addRule(BELOW,ID_DESCRIPTION);
		params.addRule(CENTER_HORIZONTAL);
		// The ID_OK rule works even though the OK button is added later, because every id was set
		// in the constructor before layout.
		params.addRule(ABOVE,ID_OK);
		params.topMargin=BrisaniaHelper.dip2px(12);
		params.leftMargin=BrisaniaHelper.dip2px(48);
		params.rightMargin=BrisaniaHelper.dip2px(48);
		params.bottomMargin=BrisaniaHelper.dip2px(20);
		input.setLayoutParams(params);
		addView(input);
	}
	/**
	 * Both buttons are a fixed 90x45dp, placed 50dp above the bottom and 60dp in from their own
	 * sides.
	 */
	private void addButton() {
		LayoutParams params=new LayoutParams(BrisaniaHelper.dip2px(90),BrisaniaHelper.dip2px(45));
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(ALIGN_PARENT_LEFT);
		params.leftMargin=BrisaniaHelper.dip2px(60);
		params.bottomMargin=BrisaniaHelper.dip2px(50);
		okBbButton.setLayoutParams(params);
		okBbButton.setText(R.string.text_send);
		addView(okBbButton);
		LayoutParams params2=new LayoutParams(BrisaniaHelper.dip2px(90),BrisaniaHelper.dip2px(45));
		params2.addRule(ALIGN_PARENT_BOTTOM);
		params2.addRule(ALIGN_PARENT_RIGHT);
		params2.rightMargin=BrisaniaHelper.dip2px(60);
		params2.bottomMargin=BrisaniaHelper.dip2px(50);
		cancelBbButton.setLayoutParams(params2);
		cancelBbButton.setText(R.string.text_cancel);
		addView(cancelBbButton);
	}
	
}
