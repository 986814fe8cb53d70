/*
 * Lays out one timeline detail entry as a vertical column: a date row with a clock icon and date
 * text, then a memo text, then a tinted holder for one picture. The constructor adds the three
 * parts in that order, which fixes their top-to-bottom placement. The getters hand the inner views
 * to callers, which set the text and the image.
 */
package com.brisania.popular.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

public class BrisaniaTimeflowDetailItem extends LinearLayout {
    private ImageView mClockImageView;
    private TextView mDateTextView;
    private TextView mMemoTextView;
    private ImageView mImageView;

    public ImageView getmClockImageView() {
        return mClockImageView;
    }

    public ImageView getmImageView() {
        return mImageView;
    }

    public TextView getmDateTextView() {
        return mDateTextView;
    }

    public TextView getmMemoTextView() {
        return mMemoTextView;
    }

    public BrisaniaTimeflowDetailItem(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);

        addDateLayout(context);
        addMemoLayout(context);
        addPictureHolder(context);
    }

    /*
     * 时间条目
     */
    private void addDateLayout(Context context) {
        LinearLayout dateLayout = new LinearLayout(context);
        dateLayout.setGravity(Gravity.LEFT);
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);

        //时间条目小时钟
        mClockImageView = new ImageView(context);
        mClockImageView.setImageResource(R.drawable.pic_clock_1);
        // This padding is in raw pixels, unlike the `px2dim` values used for the text beside it.
        mClockImageView.setPadding(10, 2, 0, 2);
        dateLayout.addView(mClockImageView);

        //time textView
        mDateTextView = new TextView(context);
        mDateTextView.setTextColor(Color.parseColor("#000000"));
        mDateTextView.setGravity(Gravity.CENTER);
        mDateTextView.setPadding(BrisaniaHelper.px2dim(0), BrisaniaHelper.px2dim(2), BrisaniaHelper.px2dim(15),
                BrisaniaHelper.px2dim(2));
        mDateTextView.setTextSize(BrisaniaHelper.px2sp(22));
        // MATCH_PARENT height lets the text fill the row's fixed height, so its centered gravity
        // keeps it level with the clock icon.
        LayoutParams mDateTextLLP = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        dateLayout.addView(mDateTextView, mDateTextLLP);

        // The date row has a fixed height of `px2dim(60)` and wraps its width to the icon and
        // text.
        LayoutParams mDateLLP = new LayoutParams(
                LayoutParams.WRAP_CONTENT, BrisaniaHelper.px2dim(60));
        addView(dateLayout, mDateLLP);
    }

    /*
     * 备注条目
     */
    private void addMemoLayout(Context context) {
        //Memo条目
        LinearLayout memoLayout = new LinearLayout(context);
        memoLayout.setGravity(Gravity.LEFT);
        // TextView
        mMemoTextView = new TextView(context);
        mMemoTextView.setTextColor(Color.parseColor("#000000"));
        mMemoTextView.setGravity(Gravity.LEFT);
        // The left padding of `px2dim(70)` indents the memo text instead of starting it at the
        // left edge where the clock sits above.
        mMemoTextView.setPadding(BrisaniaHelper.px2dim(70), BrisaniaHelper.px2dim(0), BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(2));
        mMemoTextView.setTextSize(BrisaniaHelper.px2sp(22));
        LayoutParams mMemoTextLLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMemoTextLLP.bottomMargin = BrisaniaHelper.px2dim(5);
        memoLayout.addView(mMemoTextView, mMemoTextLLP);

        LayoutParams mMemoLLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(memoLayout, mMemoLLP);
    }

    /*
     * add a holder used to show picture
     */
    private void addPictureHolder(Context context) {
        //图片条目
        LinearLayout pictureLayout = new LinearLayout(context);
        pictureLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        pictureLayout.setOrientation(LinearLayout.VERTICAL);
        pictureLayout.setPadding(BrisaniaHelper.px2dim(20), 0, BrisaniaHelper.px2dim(20), 0);
        pictureLayout.setBackgroundColor(Color.parseColor("#F7F7EC"));
        // The minimum height keeps the tinted holder visible at `px2dim(100)` even before any
        // image is set.
        pictureLayout.setMinimumHeight(BrisaniaHelper.px2dim(100));

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        // With `adjustViewBounds` on, the view resizes to keep the drawable's aspect ratio, and
        // the max width and height below take effect because of it; CENTER scaling shows the image
        // without scaling it to fit.
        mImageView.setAdjustViewBounds(true);
        // The picture may be up to twice the screen height but no wider than the screen.
        mImageView.setMaxHeight(BrisaniaHelper.screenHeight * 2);
        mImageView.setMaxWidth(BrisaniaHelper.screenWidth);

        mImageView.setId(ViewIdGenerator.getId());
        // These FrameLayout params are converted by the LinearLayout holder when the view is
        // added, keeping MATCH_PARENT width and WRAP_CONTENT height.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mImageView.setLayoutParams(layoutParams);

        pictureLayout.addView(mImageView);

        LayoutParams mImageLLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(pictureLayout, mImageLLP);
    }
}
