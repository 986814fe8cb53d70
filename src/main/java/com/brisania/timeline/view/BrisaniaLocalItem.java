/*
 * TextView preset with px2sp(18) gray text on white and the write_address2 drawable at its left,
 * sized to the drawable's intrinsic bounds; BrisaniaDiary creates it hidden for the location line.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

public class BrisaniaLocalItem extends TextView {

    public BrisaniaLocalItem(Context context) {
        super(context);
        this.setTextSize(BrisaniaHelper.px2sp(18));
        this.setTextColor(Color.parseColor("#AAAAAA"));
        this.setBackgroundColor(Color.parseColor("#FFFFFF"));
        this.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.write_address2),
                null,
                null,
                null);
    }
}
