/*
 * Stacks one shared timeline entry vertically: a start item, another baby's diary item, a row of
 * photos, the bottom button bar and a divider. They are added in that order, so they appear top to
 * bottom. Each part is created here and exposed through a getter, so callers fill it with data
 * after construction.
 */
package com.brisania.popular.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.timeline.otherbaby.view.BrisaniaOtherDiaryItem;
import com.brisania.timeline.view.BrisaniaStartItem;
import com.meet.baby.R;

public class BrisaniaShareTimeFlow extends LinearLayout {
    private BrisaniaStartItem mBrisaniaStartItem;
    private BrisaniaOtherDiaryItem mBrisaniaOtherDiaryItem;
    private BrisaniaTimeflowPhotoItem mBrisaniaTimeflowPhotoItem;
    private BrisaniaOtherListBottom mBrisaniaListBottom;

    public BrisaniaTimeflowPhotoItem getmBrisaniaTimeflowPhotoItem() {
        return mBrisaniaTimeflowPhotoItem;
    }

    public BrisaniaStartItem getmBrisaniaStartItem() {
        return mBrisaniaStartItem;
    }

    public BrisaniaOtherListBottom getmBrisaniaListBottom() {
        return mBrisaniaListBottom;
    }

    public BrisaniaOtherDiaryItem getmBrisaniaOtherDiaryItem() {
        return mBrisaniaOtherDiaryItem;
    }

    public BrisaniaShareTimeFlow(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        //Start条目
        mBrisaniaStartItem = new BrisaniaStartItem(context);
        addView(mBrisaniaStartItem);

        //其他宝贝条目
        mBrisaniaOtherDiaryItem = new BrisaniaOtherDiaryItem(context);
        // Indents the diary item by 62 px converted through `px2dim`, two more than the bottom bar
        // below it.
        mBrisaniaOtherDiaryItem.setPadding(BrisaniaHelper.px2dim(82 - 20), 0, 0, 0);
        addView(mBrisaniaOtherDiaryItem);

        //图片条目
        mBrisaniaTimeflowPhotoItem = new BrisaniaTimeflowPhotoItem(context);
        addView(mBrisaniaTimeflowPhotoItem);

        //底部条目
        mBrisaniaListBottom = new BrisaniaOtherListBottom(context);
        // LinearLayout does not take RelativeLayout params as they are, so `addView` converts
        // them, keeping the MATCH_PARENT width and height.
        RelativeLayout.LayoutParams listBottomRLL = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mBrisaniaListBottom.setPadding(BrisaniaHelper.px2dim(80 - 20), 0, 0, 0);
        addView(mBrisaniaListBottom, listBottomRLL);

        //添加分割线
        View view = LayoutInflater.from(context).inflate(R.layout.custom_divider, null);
        addView(view);
    }
}
