/*
 * Title bar on BrisaniaTop that adds the icon_down_list drawable to the right of the inherited
 * middle title, px2dip(20) away from the text.
 */
package com.brisania.timeline.view;

import android.content.Context;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widget.BrisaniaTop;
import com.meet.baby.R;

public class BrisaniaBabyTop extends BrisaniaTop {
    public BrisaniaBabyTop(Context context, Object mTopLeftObj, Object text,
                          Object mTopRightObj) {
        super(context, mTopLeftObj, text, mTopRightObj);
        midText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                context.getResources().getDrawable(
                        R.drawable.icon_down_list),
                null);
        midText.setCompoundDrawablePadding(BrisaniaHelper.px2dip(20));
    }

    @Override
    public void setTitle(Object text) {
        // An Integer goes to setText(int) as a resource id and a String is set as is; any other
        // type, or null, leaves the title unchanged.
        if (text instanceof Integer) {
            midText.setText((Integer) text);
        }
        if (text instanceof String) {
            midText.setText((String) text);
        }

    }
}
