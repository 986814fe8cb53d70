/*
 * Builds an input prompt as a RelativeLayout on a rounded white background: a grey headline at the
 * top, a multi-line DelEditText below it, then a confirm button on the right and a cancel button
 * on the left, both below the input. Callers attach click handling through getOkBtn and
 * getCancelBtn and read the entry with getText. The constructor's order matters because the
 * relative rules refer to ids: the input and buttons get their ids first, and the headline exists
 * before the input is placed below it.
 */
package com.brisania.widgets.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;
import com.brisania.widgets.DelEditText;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputAlertView extends RelativeLayout {
    private Context mContext;
    /**
     * Fixed id for the cancel button, unlike the other views, whose ids come from ViewIdGenerator,
     * so a caller can look it up with findViewById(40).
     */
    private static final int ID_CANCEL = 40;
    TextView headline;
    DelEditText input;
    Button okBtn,cancelBtn;
    public Button getOkBtn() {
    	return okBtn;
    }
    public Button getCancelBtn() {
    	return cancelBtn;
    }
    public TextView getHeadline() {
    	return headline;
    }
    public EditText getInput() {
    	return input;
    }

	public InputAlertView(Context context) {
		super(context);
	    this.mContext = context;
	    this.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF",BrisaniaHelper.px2dim(10f)));
		// Bottom padding only, which keeps the buttons, the last row, off the rounded edge.
		this.setPadding(0, 0, 0, BrisaniaHelper.px2dim(20f));

		input = new DelEditText(getContext(), R.drawable.icon_cancel, null);
		input.setId(ViewIdGenerator.getId());
		// The text class is set together with the multi-line flag, so the keyboard edits plain
		// multi-line text.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	    input.setGravity(Gravity.TOP|Gravity.LEFT);
	    input.setPadding(BrisaniaHelper.px2dim(15f), BrisaniaHelper.px2dim(15f), BrisaniaHelper.px2dim(15f), BrisaniaHelper.px2dim(15f));
	    input.setBackgroundColor(getResources().getColor(R.color.white));
	    // Keeps the field at least two lines tall even when it is empty.
	    input.setMinLines(2);
		
        okBtn = new Button(context);
        okBtn.setId(ViewIdGenerator.getId());
        
        cancelBtn = new Button(context);
        cancelBtn.setId(ID_CANCEL);
		// addButton runs before addInput but already uses the input's id in its BELOW rules, which
		// works because that id was set above. addInput in turn needs the headline id, so it must
		// follow addHeadline.
		addHeadline();
		addButton();
		addInput();
    }
    public String getText()
    {    
    	if(DebugConfig.debug){
			Log.v("QiLog", "com.brisania.widgets.view.InputAlertView.getText ~~~ "+input.getText().toString());
    	}
    	// Falls back to an empty string when toString yields null, so callers need no null check.
    	String i = input.getText().toString();
    	return  i == null ? "" : i;
    }
    private void addHeadline() {
        headline = new TextView(mContext);
        headline.setId(ViewIdGenerator.getId());
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headline.setBackgroundDrawable(BrisaniaHelper.BrisaniaSimpleRadiiShape("#ececec",10f,10f,0f,0f));
        headline.setPadding(BrisaniaHelper.px2dim(10f), BrisaniaHelper.px2dim(30f), BrisaniaHelper.px2dim(10f), BrisaniaHelper.px2dim(30f));
        this.addView(headline, params);
        headline.setText(R.string.prompt_dlg_verify_title);
        headline.setGravity(Gravity.CENTER_HORIZONTAL);
        headline.setTextSize(BrisaniaHelper.px2sp(24f));
        headline.setTextColor(Color.parseColor("#a7a7a7"));
    }

    private void addInput() {
        RelativeLayout.LayoutParams inputRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        inputRLP.addRule(RelativeLayout.BELOW, headline.getId());
        inputRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inputRLP.setMargins(BrisaniaHelper.px2dim(20f), BrisaniaHelper.px2dim(20f), BrisaniaHelper.px2dim(20f), BrisaniaHelper.px2dim(20f));
        this.addView(input, inputRLP);
    }
    private void addButton() {
        RelativeLayout.LayoutParams okBtnRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        okBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Right-aligned under the input, with a larger right margin (40) than left (20); the
        // cancel button mirrors this on the left.
        okBtnRLP.addRule(RelativeLayout.BELOW, input.getId());
        okBtnRLP.setMargins(BrisaniaHelper.px2dim(20f), BrisaniaHelper.px2dim(0f), BrisaniaHelper.px2dim(40f), BrisaniaHelper.px2dim(0f));
        okBtn.setText("确认");
        okBtn.setPadding(BrisaniaHelper.px2dim(30f), BrisaniaHelper.px2dim(10f), BrisaniaHelper.px2dim(30f), BrisaniaHelper.px2dim(10f));
        okBtn.setBackgroundResource(R.drawable.btn_send_bg);
        okBtn.setTextSize(BrisaniaHelper.px2sp(25f));
        okBtn.setTextColor(Color.parseColor("#ffb414"));
        this.addView(okBtn, okBtnRLP);

        RelativeLayout.LayoutParams cancelBtnRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cancelBtnRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelBtnRLP.addRule(RelativeLayout.BELOW, input.getId());
        cancelBtnRLP.setMargins(BrisaniaHelper.px2dim(40f), BrisaniaHelper.px2dim(0f), BrisaniaHelper.px2dim(20f), BrisaniaHelper.px2dim(0f));
        
        cancelBtn.setLayoutParams(cancelBtnRLP);
        cancelBtn.setPadding(BrisaniaHelper.px2dim(30f), BrisaniaHelper.px2dim(10f), BrisaniaHelper.px2dim(30f), BrisaniaHelper.px2dim(10f));
        cancelBtn.setText(R.string.text_cancel);
        cancelBtn.setTextSize(BrisaniaHelper.px2sp(25f));
        cancelBtn.setTextColor(Color.parseColor("#f86639"));
        cancelBtn.setBackgroundResource(R.drawable.btn_cancel_bg);
        
        this.addView(cancelBtn, cancelBtnRLP);
    }
    
    protected boolean isQString(String qrcode) {
        if (qrcode==null) {
            return false;
        }
        boolean isQ = true;
        
        // Without MULTILINE, ^ matches only at the start of the input and . stops at line
        // terminators, so a newline before the at sign gives false.
        Pattern p = Pattern.compile("^(.*.)@.*+");
        Matcher mat = p.matcher(qrcode);
        if (!mat.find()) {
            isQ = false;
        }
        return isQ;
    }
}
