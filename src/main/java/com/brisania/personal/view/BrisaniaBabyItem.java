/*
 * Builds one cell in code: a rounded photo pinned to the top and centered, with a green name label
 * centered under it, inside a padded RelativeLayout. Getters hand the two children to callers such
 * as an adapter, which fill them in. onMeasure measures the photo, the first child added, a second
 * time against half of the cell's measured height. A static helper builds a ColorStateList from
 * two color strings.
 */
package com.brisania.personal.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;

public class BrisaniaBabyItem extends RelativeLayout {
    Context mContext;
    private RoundedImageView mCirclePhotoView;
    private TextView mBabyName;
    private final RelativeLayout.LayoutParams mBabyNameRLP;

    public TextView getmBabyName() {
        return mBabyName;
    }

    public RoundedImageView getmCirclePhotoView() {
        return mCirclePhotoView;
    }

    public BrisaniaBabyItem(Context context) {
        super(context);
        this.mContext = context;
        this.mCirclePhotoView = new RoundedImageView(context);
        this.mBabyName = new TextView(context);
        this.mBabyName.setTextColor(Color.parseColor("#5FA863"));
        this.mCirclePhotoView = new RoundedImageView(context);
        // The photo needs a generated id because the label's BELOW rule refers to it; without an
        // id the rule cannot place the label under the photo.
        this.mCirclePhotoView.setId(ViewIdGenerator.getId());
        this.mCirclePhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.mCirclePhotoView.setCornerRadius((float) BrisaniaHelper.px2dim(90));
        this.mCirclePhotoView.setBorderWidth((float) BrisaniaHelper.px2dip(12));
        // The border color is a state list built from two strings, so it can change with the
        // view's pressed, focused or selected state.
        this.mCirclePhotoView.setBorderColor(BrisaniaHelper.BrisaniaColorList("#3399FE", "#00000000"));
        this.mCirclePhotoView.mutateBackground(true);
        this.mBabyNameRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label is placed by rules alone, below the photo's id and centered horizontally, so
        // it follows the photo whatever size the photo takes.
        this.mBabyNameRLP.addRule(RelativeLayout.BELOW, this.mCirclePhotoView.getId());
        this.mBabyNameRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams mCirclePhotoViewRlp = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(100),
                BrisaniaHelper.px2dim(100));
        mCirclePhotoViewRlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCirclePhotoViewRlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Adding the photo first makes it child 0, which is the child onMeasure picks.
        addView(this.mCirclePhotoView, mCirclePhotoViewRlp);
        addView(this.mBabyName, this.mBabyNameRLP);
        setPadding(BrisaniaHelper.px2dip(10), BrisaniaHelper.px2dip(10), BrisaniaHelper.px2dip(10),
                BrisaniaHelper.px2dip(10));
    }

    /**
     * After the normal pass, child 0 is measured again, using an exact height spec of half this
     * cell's measured height. For a cell measured 220 pixels tall, the spec is EXACTLY 110.
     * measureChild combines that spec with the photo's own fixed layout params and this cell's
     * padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight() / 2, MeasureSpec.EXACTLY);
        if (child.getMeasuredHeight() > getMeasuredHeight() / 2)
            measureChild(child, widthMeasureSpec, childHeightSpec);
        measureChild(child, widthMeasureSpec, childHeightSpec);
    }

    /**
     * The order of the states matters. ColorStateList returns the color of the first state set
     * that matches, so pressed, focused and selected all give change. The empty set comes last and
     * acts as the fallback that gives normal. Color.parseColor throws IllegalArgumentException for
     * a string it cannot parse.
     */
    public static ColorStateList BrisaniaColorStateList(String change, String normal) {
        int colorPressed = Color.parseColor(change);
        int colorFocused = Color.parseColor(change);
        int colorSelected = Color.parseColor(change);
        int colorNormal = Color.parseColor(normal);
        int[] colors = new int[] { colorPressed, colorFocused, colorSelected, colorNormal };
        int[][] states = new int[4][];
        states[0] = new int[] { android.R.attr.state_pressed };
        states[1] = new int[] { android.R.attr.state_focused };
        states[2] = new int[] { android.R.attr.state_selected };
        states[3] = new int[] {};
        ColorStateList csl = new ColorStateList(states, colors);

        return csl;
    }
}
