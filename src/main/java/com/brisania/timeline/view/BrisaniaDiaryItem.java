/*
 * White-backed RelativeLayout holding one TextView for diary text, with side and bottom padding
 * and a bottom margin under the text; BrisaniaDiary reaches the text through getmDiary to set its
 * line limits.
 */
package com.brisania.timeline.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

public class BrisaniaDiaryItem extends RelativeLayout {

    private Context mContext;
    private TextView mDiary;

    public TextView getmDiary() {
        return mDiary;
    }

    /**
     * TargetApi only silences lint API warnings; it does not change what runs on older devices.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BrisaniaDiaryItem(Context context) {
        super(context);
        mContext = context;
        mDiary = new TextView(mContext);
        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 0));
        // LayoutParams here resolves to RelativeLayout.LayoutParams because the class extends
        // RelativeLayout.
        LayoutParams mDiaryRLP =
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        mDiaryRLP.bottomMargin = BrisaniaHelper.px2dip(30);
        mDiary.setTextSize(BrisaniaHelper.px2sp(20));
        mDiary.setTextColor(Color.parseColor("#333333"));
        setPadding(
                BrisaniaHelper.px2dip(20),
                BrisaniaHelper.px2dip(0),
                BrisaniaHelper.px2dip(20),
                BrisaniaHelper.px2dip(10));
        addView(mDiary, mDiaryRLP);

    }

}
