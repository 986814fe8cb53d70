/*
 * Wraps one ListView that fills the item, so a caller can fetch it through getmCommentList and
 * attach an adapter.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class BrisaniaCommentItem extends LinearLayout {
    private Context mContext;
    private ListView mCommentList;

    public ListView getmCommentList() {
        return mCommentList;
    }

    public BrisaniaCommentItem(Context context) {
        super(context);
        mContext = context;

        mCommentList = new ListView(context);
        // A fully transparent cache color hint stops the list from painting a solid color behind
        // rows while it scrolls.
        mCommentList.setCacheColorHint(Color.parseColor("#00000000"));

        RelativeLayout.LayoutParams mCommentListRLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mCommentListRLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(mCommentList, mCommentListRLP);
        // The item's own params ask the parent to let it fill both width and height.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

}
