/*
 * Builds a white card holding one TextView for diary text, limited to five lines and cut with an
 * ellipsis at the end; callers set the text through getmDiary.
 */
package com.brisania.timeline.otherbaby.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

public class BrisaniaOtherDiaryItem extends RelativeLayout {

    private TextView mDiary;

    private Context mContext;

    private final GradientDrawable shape;

    public TextView getmDiary() {
        return mDiary;
    }

    public BrisaniaOtherDiaryItem(Context context) {
        super(context);
        mContext = context;

        mDiary = new TextView(context);

        shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#FFFFFF"));
        setBackgroundDrawable(shape);

        RelativeLayout.LayoutParams mDiaryRLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mDiaryRLP.leftMargin = BrisaniaHelper.px2dip(20);
        // A bottom margin of px2dip(40) adds to the layout's bottom padding, leaving empty space
        // under the text.
        mDiaryRLP.bottomMargin = BrisaniaHelper.px2dip(40);

        mDiary.setTextSize(BrisaniaHelper.px2sp(20));
        mDiary.setTextColor(Color.parseColor("#333333"));

        // Text beyond five lines ends in an ellipsis instead of making the card taller.
        mDiary.setEllipsize(TextUtils.TruncateAt.END);
        mDiary.setMaxLines(5);

        // Padding on left, right and bottom but none on top, so the text starts at the card's top
        // edge.
        setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(0), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));

        addView(mDiary, mDiaryRLP);
    }

}
