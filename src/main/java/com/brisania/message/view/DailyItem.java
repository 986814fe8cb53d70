/*
 * Builds a daily summary row: a TimeView pinned to the top left and, to its right, a grid of three
 * stacked square icon cells for food, water and sleep. Each cell has a text view beside it. Layout
 * rules refer to fixed integer ids, so the time view, the grid and the icons get their ids before
 * rules name them. addItem wraps each text so it centers against its icon, and addLine draws gray
 * dividers. Callers fill the time and the three texts through the getters; the icons are not
 * exposed.
 */
package com.brisania.message.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;

/**
 * 每日小结
 *
 */
public class DailyItem extends RelativeLayout {

    /**
     * The time view is given this id, so the grid can be placed to its right.
     */
    private static final int ID_BIANBIAN = 10;
    /**
     * These ids only need to be unique among the children of one RelativeLayout: 10 and 20 sit in
     * this view, and 30, 40 and 50 in the inner grid.
     */
    private static final int ID_LAYOUT = 20;
    private static final int ID_FOODIMAGEVIEW = 30;
    private static final int ID_WATERIMAGEVIEW = 40;
    private static final int ID_SLEEPIMAGEVIEW = 50;

    private Context context;
    private RelativeLayout layout;
    /**
     * Package-private, so classes in this package can also reach them without the getters.
     */
    TextView foods = null;
    TextView water = null;
    TextView sleep = null;
    TimeView time;

    public TimeView getTime() {
        return time;
    }
    public TextView getFoods() {
        return foods;
    }

    public TextView getWater() {
        return water;
    }

    public TextView getSleep() {
        return sleep;
    }

    public DailyItem(Context context) {
        super(context);
        this.context = context;

        // timeView
        time = new TimeView(context);
        time.setId(ID_BIANBIAN);
        RelativeLayout.LayoutParams lptime = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lptime.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        time.setLayoutParams(lptime);
        addView(time);

        layout = new RelativeLayout(context);
        layout.setId(ID_LAYOUT);
        // MATCH_PARENT width lets the grid take all the width to the right of the time view.
        RelativeLayout.LayoutParams lplayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lplayout.addRule(RelativeLayout.RIGHT_OF, ID_BIANBIAN);
        lplayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.setLayoutParams(lplayout);
        addView(layout);


        // One size serves as both the width and the height of each icon cell, so the three cells
        // form a column of equal squares.
        int dp = BrisaniaHelper.px2dip(60);

        ImageView foodImageView = new ImageView(context);
        foodImageView.setId(ID_FOODIMAGEVIEW);
        // Padding values here are raw pixels, not converted.
        foodImageView.setPadding(5, 5, 5, 5);
        RelativeLayout.LayoutParams lpfoodimage = new RelativeLayout.LayoutParams(dp, dp);
        lpfoodimage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpfoodimage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        foodImageView.setLayoutParams(lpfoodimage);
        layout.addView(foodImageView);

        ImageView waterImageView = new ImageView(context);
        waterImageView.setId(ID_WATERIMAGEVIEW);
        waterImageView.setPadding(5, 5, 5, 5);
        RelativeLayout.LayoutParams lpwaterimage = new RelativeLayout.LayoutParams(dp, dp);
        // Each cell goes BELOW the previous one, so food, water and sleep stack in that order from
        // the top.
        lpwaterimage.addRule(RelativeLayout.BELOW,ID_FOODIMAGEVIEW);
        lpwaterimage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        waterImageView.setLayoutParams(lpwaterimage);
        layout.addView(waterImageView);

        ImageView sleepImageView = new ImageView(context);
        sleepImageView.setId(ID_SLEEPIMAGEVIEW);
        sleepImageView.setPadding(5, 5, 5, 5);
        RelativeLayout.LayoutParams lpsleepimage = new RelativeLayout.LayoutParams(dp, dp);
        lpsleepimage.addRule(RelativeLayout.BELOW,ID_WATERIMAGEVIEW);
        lpsleepimage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        sleepImageView.setLayoutParams(lpsleepimage);
        layout.addView(sleepImageView);

        // Each text holder sits right of its icon and aligns to both its top and bottom, so it is
        // exactly as tall as the icon; e.g. the food holder spans the 60-unit food cell.
        RelativeLayout.LayoutParams lpfood = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpfood.addRule(RelativeLayout.RIGHT_OF, ID_FOODIMAGEVIEW);
        lpfood.addRule(RelativeLayout.ALIGN_TOP, ID_FOODIMAGEVIEW);
        lpfood.addRule(RelativeLayout.ALIGN_BOTTOM, ID_FOODIMAGEVIEW);
        RelativeLayout.LayoutParams lpwater = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpwater.addRule(RelativeLayout.RIGHT_OF, ID_WATERIMAGEVIEW);
        lpwater.addRule(RelativeLayout.ALIGN_TOP, ID_WATERIMAGEVIEW);
        lpwater.addRule(RelativeLayout.ALIGN_BOTTOM, ID_WATERIMAGEVIEW);
        RelativeLayout.LayoutParams lpsleep = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpsleep.addRule(RelativeLayout.RIGHT_OF, ID_SLEEPIMAGEVIEW);
        lpsleep.addRule(RelativeLayout.ALIGN_TOP, ID_SLEEPIMAGEVIEW);
        lpsleep.addRule(RelativeLayout.ALIGN_BOTTOM, ID_SLEEPIMAGEVIEW);
        foods = new TextView(context);
        water = new TextView(context);
        sleep = new TextView(context);
        addItem(foods, lpfood);
        addItem(water, lpwater);
        addItem(sleep, lpsleep);
        addLine();
    }

    /**
     * Adds two 1-pixel gray dividers to the grid: a full-width line under the food cell and a
     * vertical line at the right edge of the icon column.
     */
    @SuppressWarnings("deprecation")
    private void addLine() {
    // 180 is the full height of the icon column: three 60-unit cells stacked, 3 × 60 = 180.
    int allheight = BrisaniaHelper.px2dip(180);
        View line_h1 = new View(context);
        line_h1.setBackgroundColor(Color.GRAY);
        layout.addView(line_h1);
        RelativeLayout.LayoutParams lph1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lph1.addRule(RelativeLayout.BELOW,ID_FOODIMAGEVIEW);
        line_h1.setLayoutParams(lph1);

        View line_v1 = new View(context);
        line_v1.setBackgroundColor(Color.GRAY);
        layout.addView(line_v1);
        RelativeLayout.LayoutParams lpv1 = new RelativeLayout.LayoutParams(1, allheight);
        lpv1.addRule(RelativeLayout.RIGHT_OF, ID_FOODIMAGEVIEW);
        lpv1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpv1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line_v1.setLayoutParams(lpv1);
    }

    /**
     * Wraps a text view in a LinearLayout that takes the caller's cell rules and centers the text
     * vertically, so the text lines up with the middle of its icon.
     */
    @SuppressWarnings("deprecation")
    private void addItem(TextView view, RelativeLayout.LayoutParams lpwater) {
        LinearLayout waterLayout = new LinearLayout(context);
        waterLayout.setGravity(Gravity.CENTER_VERTICAL);
        waterLayout.setLayoutParams(lpwater);
        layout.addView(waterLayout);
        // The 5-pixel left inset leaves a gap between the text and the vertical divider, which
        // also starts at the icons' right edge.
        waterLayout.setPadding(5, 0, 0, 0);
        waterLayout.addView(view);
    }

}
