/*
 * Builds a vertical push-message card with a start header, a photo item and a diary item stacked
 * top to bottom, then a location line that starts hidden. Callers fill the parts through the
 * getters and call setOnClick to route taps on the header, photo and diary to one listener.
 */
package com.brisania.message.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.timeline.view.BrisaniaDiaryItem;
import com.brisania.timeline.view.BrisaniaLocalItem;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.timeline.view.BrisaniaStartItem;

public class BrisaniaMsgPushItem extends LinearLayout {

    private BrisaniaStartItem mBrisaniaStartItem;
    private BrisaniaPhotoItem mBrisaniaPhotoItem;
    private BrisaniaDiaryItem mBrisaniaDiaryItem;
    /**
     * Declared as TextView, so only TextView methods are reachable through the getter without a
     * cast.
     */
    private TextView mBrisaniaLocalItem;

    public BrisaniaStartItem getmBrisaniaStartItem() {
        return mBrisaniaStartItem;
    }

    public BrisaniaPhotoItem getmBrisaniaPhotoItem() {
        return mBrisaniaPhotoItem;
    }

    public BrisaniaDiaryItem getmBrisaniaDiaryItem() {
        return mBrisaniaDiaryItem;
    }

    public TextView getmBrisaniaLocalItem() {
        return mBrisaniaLocalItem;
    }

    public BrisaniaMsgPushItem(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mBrisaniaStartItem = new BrisaniaStartItem(context);
        addView(mBrisaniaStartItem);

        mBrisaniaPhotoItem = new BrisaniaPhotoItem(context);
        addView(mBrisaniaPhotoItem);

        mBrisaniaDiaryItem = new BrisaniaDiaryItem(context);
        addView(mBrisaniaDiaryItem);

        mBrisaniaLocalItem = new BrisaniaLocalItem(context);
        // GONE keeps the line from taking any space until a caller makes it visible.
        mBrisaniaLocalItem.setVisibility(View.GONE);
        addView(mBrisaniaLocalItem);

        // Unlike BrisaniaMessage, this card also pads the bottom.
        setPadding(BrisaniaHelper.px2dim(5), 0, BrisaniaHelper.px2dim(5), BrisaniaHelper.px2dim(5));
    }

    /**
     * The diary item and its inner root both get the listener, so a tap on either reaches it; the
     * hidden location line gets none.
     */
    public void setOnClick(View.OnClickListener onClickListener) {
        mBrisaniaStartItem.setOnClickListener(onClickListener);
        mBrisaniaDiaryItem.setOnClickListener(onClickListener);
        //日记的根布局
        mBrisaniaDiaryItem.getmDiary().setOnClickListener(onClickListener);
        mBrisaniaPhotoItem.setOnClickListener(onClickListener);
    }
}
