package com.brisania.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.view.BrisaniaDialogView;
import com.meet.baby.R;

/**
 * Centred, full-width dialog wrapping a BrisaniaDialogView with 30 side margins after px2dim;
 * closes when touched outside.
 */
public class BrisaniaCommDialog extends Dialog {

    BrisaniaDialogView mBrisaniaDialogView;

    public BrisaniaDialogView getmBrisaniaDialogView() {
        return mBrisaniaDialogView;
    }

    public BrisaniaCommDialog(Context context) {
        super(context, R.style.Dialog);

        mBrisaniaDialogView = new BrisaniaDialogView(context);

        initView();
    }

    public BrisaniaCommDialog(Context context,Boolean canEdit) {
        super(context, R.style.Dialog);

        mBrisaniaDialogView = new BrisaniaDialogView(context,canEdit);

        initView();
    }

    public BrisaniaCommDialog(Context context,Object headlineText,Object leftBtnText,Object rightBtnText,Boolean canEdit) {
        super(context, R.style.Dialog);

        mBrisaniaDialogView = new BrisaniaDialogView(context,headlineText,leftBtnText,rightBtnText,canEdit);

        initView();
    }

    /**
     * A non-Boolean canEdit selects the view constructor taking Object.
     */
    public BrisaniaCommDialog(Context context,Object headlineText,Object leftBtnText,Object rightBtnText,Object canEdit) {
        super(context, R.style.Dialog);

        mBrisaniaDialogView = new BrisaniaDialogView(context,headlineText,leftBtnText,rightBtnText,canEdit);

        initView();
    }

    public BrisaniaCommDialog(Context context,Object headlineText,Object leftBtnText,Object rightBtnText) {
        super(context, R.style.Dialog);

        mBrisaniaDialogView = new BrisaniaDialogView(context,headlineText,leftBtnText,rightBtnText);

        initView();
    }

    private void initView() {

        LinearLayout inputBg = new LinearLayout(getContext());
        LinearLayout.LayoutParams inputBgLLP = new LinearLayout.LayoutParams(-1, -2);
        inputBgLLP.setMargins(BrisaniaHelper.px2dim(30f), 0, BrisaniaHelper.px2dim(30f),
                0);
        inputBg.addView(mBrisaniaDialogView, inputBgLLP);


        WindowManager.LayoutParams lp = getWindow().getAttributes();
        onWindowAttributesChanged(lp);

        getWindow().setContentView(inputBg);

        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        // -1 width fills the screen and -2 height wraps the content.
        getWindow().setLayout(-1, -2);
        setCanceledOnTouchOutside(true);
    }

    public String getText(){
        return mBrisaniaDialogView.getText();
    }


}
