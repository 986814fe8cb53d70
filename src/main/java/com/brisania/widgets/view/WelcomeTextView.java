package com.brisania.widgets.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

public class WelcomeTextView extends TextView {

	public WelcomeTextView(Context context) {
		super(context);
        setPadding(BrisaniaHelper.px2dim(25), BrisaniaHelper.px2dim(8), BrisaniaHelper.px2dim(25), BrisaniaHelper.px2dim(8));
        // The two colours are passed to BrisaniaColorList; the same helper supplies the normal and
        // pressed text colours of the dialog buttons.
        setTextColor(BrisaniaHelper.BrisaniaColorList("#AACF52", "#FFFFFF"));
        setTextSize(BrisaniaHelper.px2sp(25));
        setGravity(Gravity.CENTER);
        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#B4B4B4", BrisaniaHelper.px2dim(5)));
	}

}
