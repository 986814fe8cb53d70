/*
 * Stacks the pieces of one diary entry vertically: a start item, the diary text, the photo item, a
 * location line that starts hidden, a list-bottom bar and an inflated divider. The order of the
 * addView calls is the top-to-bottom order on screen. Getters hand each piece to the caller, which
 * fills in text, photos and visibility.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.BrisaniaListBottom;
import com.meet.baby.R;

public class BrisaniaDiary extends LinearLayout {


    private BrisaniaDiaryItem mBrisaniaDiaryItem;
    private BrisaniaStartItem mBrisaniaStartItem;

    // 照片
    private BrisaniaPhotoItem mBrisaniaPhotoItem;

    private BrisaniaCommentItem mBrisaniaCommentItem;
    /**
     * Declared as TextView but holds a BrisaniaLocalItem, which supplies the gray text and the
     * left icon.
     */
    private TextView mBrisaniaLocalItem;

    private BrisaniaListBottom mBrisaniaListBottom;

    public BrisaniaListBottom getmBrisaniaListBottom() {
        return mBrisaniaListBottom;
    }

    public BrisaniaStartItem getmBrisaniaStartItem() {
        return mBrisaniaStartItem;
    }

    public BrisaniaPhotoItem getmBrisaniaPhotoItem() {
        return mBrisaniaPhotoItem;
    }

    public BrisaniaDiaryItem getmBrisaniaDiaryItem() {
        return mBrisaniaDiaryItem;
    }

    public BrisaniaCommentItem getmBrisaniaCommentItem() {
        return mBrisaniaCommentItem;
    }

    public TextView getmBrisaniaLocalItem() {
        return mBrisaniaLocalItem;
    }

    public BrisaniaDiary(Context context) {
        super(context);
        int dimenL = BrisaniaHelper.px2dim(75);
        int dimen = BrisaniaHelper.px2dim(65);
        // The photo inset adds two helper results together, unlike the single px2dim(75) used for
        // the diary text and location line.
        int dimens = BrisaniaHelper.px2dim(65) + BrisaniaHelper.px2dip(25);
        setOrientation(LinearLayout.VERTICAL);

        mBrisaniaStartItem = new BrisaniaStartItem(context);
        addView(mBrisaniaStartItem);

        mBrisaniaDiaryItem = new BrisaniaDiaryItem(context);
        mBrisaniaDiaryItem.getmDiary().setEllipsize(TextUtils.TruncateAt.END);
        // Long diary text is cut at five lines, with an ellipsis at the end.
        mBrisaniaDiaryItem.getmDiary().setMaxLines(5);
        mBrisaniaDiaryItem.setPadding(dimenL, 0, 0, 0);
        addView(mBrisaniaDiaryItem);

        mBrisaniaPhotoItem = new BrisaniaPhotoItem(context);
        mBrisaniaPhotoItem.setPadding(dimens, 0, 0, 0);
        addView(mBrisaniaPhotoItem);

        // The comment item is created and padded but never added, so it is reachable only through
        // getmBrisaniaCommentItem().
        mBrisaniaCommentItem = new BrisaniaCommentItem(context);
        mBrisaniaCommentItem.setPadding(dimenL, 0, 0, 0);
        mBrisaniaLocalItem = new BrisaniaLocalItem(context);
        mBrisaniaLocalItem.setPadding(dimenL, 0, 0, 0);
        // GONE takes the line out of layout entirely; a caller has to make it visible to show a
        // location.
        mBrisaniaLocalItem.setVisibility(View.GONE);
        addView(mBrisaniaLocalItem);

        mBrisaniaListBottom = new BrisaniaListBottom(context);
        mBrisaniaListBottom.setPadding(dimen, BrisaniaHelper.px2dip(20), 0, 0);
        addView(mBrisaniaListBottom);


        LayoutInflater mInflater = LayoutInflater.from(context);
        // With a null root the divider's own layout_ attributes are not applied, so it gets this
        // LinearLayout's default params.
        View mLine = mInflater.inflate(R.layout.custom_divider, null);
        addView(mLine);

    }

}
