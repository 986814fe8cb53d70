/*
 * Builds a picker cell entirely in code: a center-cropped image fixed to a square a quarter of the
 * screen width wide, centered in the layout. A small check view sits over the image's corner. Both
 * child views are exposed through getters so callers can fill and update them.
 */
package com.brisania.deprecated;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.meet.baby.R;

/**
 * 选择图片项
 * 
 */
@Deprecated
public class GalleryPickItem extends RelativeLayout {

    private BrisaniaImageView mImageView;
    private final TextView mCheck;

    public BrisaniaImageView getmImageView() {
        return mImageView;
    }

    public TextView getmCheck() {
        return mCheck;
    }

    public GalleryPickItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mImageView = new BrisaniaImageView(getContext());
        mImageView.setAdjustViewBounds(true);
        // These max bounds only take effect because adjustViewBounds is enabled on the line above.
        mImageView.setMaxHeight(BrisaniaHelper.px2dim(150.0F));
        mImageView.setMaxWidth(BrisaniaHelper.px2dim(150.0F));

        mCheck = new TextView(getContext());
        mCheck.setBackgroundDrawable(BrisaniaHelper.BrisaniaCheckDrawableList(getContext(), R.drawable.checked_tv,
                0));

        // For a 1080-pixel-wide screen this gives a 270 by 270 cell; integer division drops any
        // remainder.
        RelativeLayout.LayoutParams mImageViewRLP = new RelativeLayout.LayoutParams(
                BrisaniaHelper.screenWidth / 4, BrisaniaHelper.screenWidth / 4);
        mImageViewRLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, mImageViewRLP);

        RelativeLayout.LayoutParams mCheckRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(30.0F),
                BrisaniaHelper.px2dim(30.0F));
        // Together these two rules pin the check view to the parent's bottom-right corner, inside
        // the padding set below.
        mCheckRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mCheckRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mCheck, mCheckRLP);
        setPadding(BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(20.0F),
                BrisaniaHelper.px2dip(20.0F));
    }

}
