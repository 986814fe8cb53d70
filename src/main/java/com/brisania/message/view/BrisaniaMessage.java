/*
 * Builds a vertical, horizontally centered message card from a header item, a photo item and a
 * diary item, added top to bottom in that order. A comment item is also constructed and exposed
 * through its getter, and callers fill each part through the getters.
 */
package com.brisania.message.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.timeline.view.BrisaniaCommentItem;
import com.brisania.timeline.view.BrisaniaDiaryItem;
import com.brisania.timeline.view.BrisaniaPhotoItem;

public class BrisaniaMessage extends LinearLayout {
    private BrisaniaMsgStartItem mBrisaniaMsgStartItem;
    private BrisaniaPhotoItem mBrisaniaPhotoItem;
    private BrisaniaDiaryItem mBrisaniaDiaryItem;
    private BrisaniaCommentItem mBrisaniaCommentItem;

    public BrisaniaMsgStartItem getmBrisaniaMsgStartItem() {
        return mBrisaniaMsgStartItem;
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

    public BrisaniaMessage(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mBrisaniaMsgStartItem = new BrisaniaMsgStartItem(context);
        addView(mBrisaniaMsgStartItem);

        mBrisaniaPhotoItem = new BrisaniaPhotoItem(context);
        addView(mBrisaniaPhotoItem);

        mBrisaniaDiaryItem = new BrisaniaDiaryItem(context);
        addView(mBrisaniaDiaryItem);

        // created but not added to the layout
        mBrisaniaCommentItem = new BrisaniaCommentItem(context);

        // Only the left and right sides are padded, by 5 units converted through px2dim; top and
        // bottom stay 0.
        setPadding(BrisaniaHelper.px2dim(5), 0, BrisaniaHelper.px2dim(5), 0);
    }
}
