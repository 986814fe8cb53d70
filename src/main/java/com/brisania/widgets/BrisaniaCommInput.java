package com.brisania.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.timeline.otherbaby.view.BrisaniaOtherCommInputView;
import com.meet.baby.R;

/**
 * Bottom-anchored full-width input dialog holding a single comment input view.
 */
public class BrisaniaCommInput extends Dialog {

    private BrisaniaOtherCommInputView inputView;

    public BrisaniaCommInput(Context context) {
        super(context, R.style.commDialog);

        inputView = new BrisaniaOtherCommInputView(context,1);
        inputView.setTag(33);

        LinearLayout inputBg = new LinearLayout(context);
        LinearLayout.LayoutParams inputBgLLP = new LinearLayout.LayoutParams(-1, -2);
        inputBg.addView(inputView, inputBgLLP);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        onWindowAttributesChanged(lp);

        getWindow().setContentView(inputBg);

        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        getWindow().setLayout(-1, -2);

        // Set after setContentView; windowAnimations 0 selects no window animation resource.
        getWindow().getAttributes().windowAnimations = 0;
    }

    public String getText(){
        return inputView.getInput().getText().toString();
    }

    public EditText getEditText(){
        return inputView.getInput();
    }

    public TextView getCommBtn(){
        return inputView.getCommBtn();
    }
}
