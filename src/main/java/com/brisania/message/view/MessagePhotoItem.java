/*
 * Shows a row of up to three square photo cells, or in the time-flow layout a grid of four columns
 * of three cells, and loads photos into them through the shared ImageLoader. One init path must
 * build layouts and imageViews before any setter runs, because every setter reads both lists. The
 * paths are the one-argument or width constructor, initSetting, or initTimeFlowSetting. The
 * setters then size each cell, show or hide it, keep the given array in imageResouces and start an
 * asynchronous load for each image view. Selection state is kept on the image views themselves and
 * is reported to an optional OnItemChangedListener.
 */
package com.brisania.message.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.brisania.temp.DiaryPictureView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * this is the view for displaying horizontal X vertical pictures
 */
public class MessagePhotoItem extends LinearLayout {


    /**
     * Image views in the same order as layouts, so image i sits inside cell i; there are three
     * after initView and twelve after initTimeFlowView.
     */
    protected List<ImageView> imageViews;
    protected String[] imageResouces;
    /**
     * Cell containers, one per image view, whose size and visibility the setters change; in the
     * time-flow grid they are ordered column by column, so index = column * 3 + row.
     */
    List<LinearLayout> layouts;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Width basis for cell sizes in the setters; by default it comes from the smaller screen side,
     * so the value is the same whichever way the device is held.
     */
    private int photoWith = BrisaniaHelper.px2dip(Math.min(BrisaniaHelper.screenWidth, BrisaniaHelper.screenHeight));
    /**
     * Index last passed to setSelectedState; -1 until then.
     */
    private int lastButton = -1;
    private Context mContext;

    /**
     * Listener for present state
     */
    private OnItemChangedListener onItemChangedListener;


    public MessagePhotoItem(Context context) {
        super(context);
        mContext = context;

        // This constructor builds the three-cell row at once, and each init path adds more
        // children, so initSetting or initTimeFlowSetting must not also be called on this
        // instance.
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        initView();
    }

    public MessagePhotoItem(Context context, int with) {
        super(context);
        mContext = context;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Replaces the screen-based width before any setter can use it; initView itself never
        // reads photoWith.
        photoWith = with;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        initView();
    }


    /**
     * The inflation constructors build no children, so layouts and imageViews stay null until
     * initSetting or initTimeFlowSetting runs.
     */
    public MessagePhotoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagePhotoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the images' url to display.
     *
     * @param imageResouce 图片地址
     */
    public void setImageResouce(String[] imageResouce) {
        // A null array hides every cell and the whole item; the next non-null call makes the item
        // visible again.
        if (imageResouce == null) {
            for (int i = 0; i < layouts.size(); i++) {
                layouts.get(i).setVisibility(GONE);
            }
            this.setVisibility(GONE);
        } else {
            if (this.getVisibility() == GONE) {
                this.setVisibility(VISIBLE);
            }

            imageResouces = imageResouce;

            for (int i = 0; i < layouts.size(); i++) {
                // Cell side is photoWith divided by the entry count clamped to 1..3: two entries
                // give photoWith / 2, five give photoWith / 3, and zero is held at 1 so the
                // division never sees zero.
                int imageResouceNum = imageResouce.length > 3 ? 3 : Math.max(imageResouce.length, 1);
                layouts.get(i).setLayoutParams(new LinearLayout.LayoutParams(photoWith / imageResouceNum, photoWith / imageResouceNum, 1));
                // Cells past the last entry are hidden, so two entries show cells 0 and 1 and hide
                // cell 2.
                if (imageResouces.length > i) {
                    layouts.get(i).setVisibility(VISIBLE);
                } else {
                    layouts.get(i).setVisibility(GONE);
                }
            }

            if (DebugConfig.debug)
                Log.v("AppLog", "com.meet.BrisaniaView.BrisaniaPhotoItem.setImageResouce ~~~ http://www.photos.example/commons/attachment/download/" + imageResouces[0] + "/500x500");

            // At most three images load, one for each image view of the row layout.
            int count = imageResouces.length > 3 ? 3 : imageResouces.length;

            for (int i = 0; i < count; i++) {
                // The requested size shrinks as more images share the row: 300 / count gives
                // 300x300 for one image, 150x150 for two and 100x100 for three.
                imageLoader.displayImage("http://www.photos.example/commons/attachment/download/" + imageResouces[i] + "/" + 300 / count + "x" + 300 / count, imageViews.get(i), BrisaniaApplication.getDefaultOptions());
            }
        }
    }


    public void setImageResouce(String[] imageResouce, List<DiaryPictureView> diaryPictureView) {
        if (imageResouce == null) {
            for (int i = 0; i < layouts.size(); i++) {
                layouts.get(i).setVisibility(GONE);
            }
            this.setVisibility(GONE);
        } else {
            if (this.getVisibility() == GONE) {
                this.setVisibility(VISIBLE);
            }

            imageResouces = imageResouce;

            for (int i = 0; i < layouts.size(); i++) {
                int imageResouceNum = imageResouce.length > 3 ? 3 : Math.max(imageResouce.length, 1);
                layouts.get(i).setLayoutParams(new LinearLayout.LayoutParams(photoWith / imageResouceNum, photoWith / imageResouceNum, 1));
                if (imageResouces.length > i) {
                    layouts.get(i).setVisibility(VISIBLE);
                } else {
                    layouts.get(i).setVisibility(GONE);
                }
            }

            // only as many pictures as there are image views can be shown
            for (int i = 0; i < imageResouce.length && i < imageViews.size(); i++) {
                // Same size rule as the one-argument overload, recomputed on each pass: with two
                // entries each image is fetched at 150x150.
                int count = imageResouces.length > 3 ? 3 : imageResouces.length;

                imageLoader.displayImage("http://www.photos.example/commons/attachment/download/" + imageResouces[i] + "/" + 300 / count + "x" + 300 / count, imageViews.get(i), BrisaniaApplication.getDefaultOptions());

                if (DebugConfig.debug)
                    Log.v("AppLog", "com.brisania.timeline.view.BrisaniaPhotoItem.setImageResouce ~~~ " + imageResouces[i]);
            }
        }
    }

    /**
     * Sets the images' url to display.
     *
     * @param imageResouce 图片地址
     */
    public void setTimeFlowResource(String[] imageResouce) {
        if (imageResouce == null) {
            for (int i = 0; i < layouts.size(); i++) {
                layouts.get(i).setVisibility(GONE);
            }
            this.setVisibility(GONE);
        } else {
            if (this.getVisibility() == GONE) {
                this.setVisibility(VISIBLE);
            }

            // Cell sizes and visibility are left as they were built, so a cell with no entry keeps
            // whatever it last displayed.
            imageResouces = imageResouce;

            if (DebugConfig.debug)
                Log.v("Log", "MessagePhotoItem--setTimeFlowResource ~~~ " + imageResouce.length + imageViews.size());

            // One image view per entry, capped at the twelve image views.
            for (int i = 0; i < imageResouces.length && i < imageViews.size(); i++) {
                // Each entry is taken as a complete URL base with only the size suffix appended,
                // whereas the other setters build the download URL from an id.
                imageLoader.displayImage(imageResouces[i] + "/150x150", imageViews.get(i), BrisaniaApplication.getDefaultOptions());
            }
        }
    }


    /**
     * Builds the twelve-cell grid; layouts must exist before initTimeFlowImage places one image
     * view in each cell.
     */
    protected void initTimeFlowView() {
        initTimeFlowLayout();
        initTimeFlowImage();
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setPadding(0, 0, 0, BrisaniaHelper.px2dip(20.0F));
    }

    protected void initTimeFlowLayout() {
        layouts = new ArrayList<LinearLayout>();
        for (int j = 0; j < 4; j++) {
            LinearLayout container_layout = new LinearLayout(getContext());
            container_layout.setGravity(Gravity.CENTER);
            container_layout.setOrientation(LinearLayout.VERTICAL);
            // Each column is photoWith / 4 wide with equal weight, then gets margins of 5 on each
            // side through px2dip.
            LayoutParams layoutP = new LayoutParams(photoWith / 4, LayoutParams.WRAP_CONTENT, 1);
            layoutP.setMargins(BrisaniaHelper.px2dip(5.0F), 0, BrisaniaHelper.px2dip(5.0F), 0);
            // setMargins replaces all four margins, so the first column ends with no margins at
            // all and the last column with only a right margin of 20 through px2dim.
            if (j == 0) {
                layoutP.setMargins(BrisaniaHelper.px2dim(0.0F), 0, 0, 0);
            }

            if (j == 3) {
                layoutP.setMargins(0, 0, BrisaniaHelper.px2dim(20.0F), 0);
            }
            addView(container_layout, layoutP);

            // Three cells are stacked in this column and appended to layouts in order, so column 1
            // holds cells 3 to 5.
            for (int i = 0; i < 3; i++) {
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(HORIZONTAL);
                layout.setGravity(Gravity.CENTER);
                // Padding of 1 on the right and 15 at the bottom, through px2dip, separates
                // neighbouring cells.
                layout.setPadding(BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(1.0F), BrisaniaHelper.px2dip(15.0F));
                layout.setLayoutParams(new LinearLayout.LayoutParams(photoWith / 4, photoWith / 4, 1));
                container_layout.addView(layout);
                layouts.add(layout);
            }
        }
    }

    protected void initTimeFlowImage() {
        imageViews = new ArrayList<ImageView>();
        // Twelve matches the four columns of three cells; layouts.get(i) fails if
        // initTimeFlowLayout did not run first.
        for (int i = 0; i < 12; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setId(i);
            imageView.setTag(i);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);

            LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT, 1);
            layouts.get(i).addView(imageViews.get(i), layoutP);
        }
    }


    /**
     * Grid counterpart of initSetting; call it once on an instance from an inflation constructor,
     * because the other constructors have already added the row children.
     */
    public void initTimeFlowSetting() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        setLayoutParams(layoutParams);
        initTimeFlowView();
    }


    /**
     * Sets the images' url to display.
     *
     * @param imageResouce 图片地址
     */
    public void setPhotoResouce(String[] imageResouce) {
        if (imageResouce == null) {
            for (int i = 0; i < layouts.size(); i++) {
                layouts.get(i).setVisibility(GONE);
            }
            this.setVisibility(GONE);
        } else {
            if (this.getVisibility() == GONE) {
                this.setVisibility(VISIBLE);
            }

            imageResouces = imageResouce;

            for (int i = 0; i < layouts.size(); i++) {
                int imageResouceNum = imageResouce.length > 3 ? 3 : imageResouce.length;
                // Here every cell is photoWith / 3 square, whatever the number of entries.
                layouts.get(i).setLayoutParams(new LinearLayout.LayoutParams(photoWith / 3, photoWith / 3, 1));
                if (imageResouces.length > i) {
                    layouts.get(i).setVisibility(VISIBLE);
                } else {
                    layouts.get(i).setVisibility(GONE);
                }
            }

            if (DebugConfig.debug)
                Log.v("AppLog", "com.meet.BrisaniaView.BrisaniaPhotoItem.setImageResouce ~~~ http://www.photos.example/commons/attachment/download/" + imageResouces[0] + "/150x150");

            int count = imageResouces.length > 3 ? 3 : imageResouces.length;

            for (int i = 0; i < count; i++) {
                // Every image is fetched at 200x200, however many entries there are.
                imageLoader.displayImage("http://www.photos.example/commons/attachment/download/" + imageResouces[i] + "/200x200", imageViews.get(i), BrisaniaApplication.getDefaultOptions());
            }
        }
    }


    /**
     * Row path for instances from the inflation constructors: it sets wrap-content size and builds
     * the three cells.
     */
    public void initSetting() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        initView();
    }

    protected void initView() {
        initLayoiut();
        initImageView();
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setPadding(0, 0, 0, BrisaniaHelper.px2dip(20.0F));
    }

    /**
     * Three cells, each with a right padding of 20 through px2dip; they get a size only when a
     * setter gives them layout params.
     */
    protected void initLayoiut() {
        layouts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            addView(layout);

            if (i == 0)
                layout.setPadding(BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(0.0F));
            if (i == 1)
                layout.setPadding(BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(0.0F));
            if (i == 2)
                layout.setPadding(BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(0.0F));

            layouts.add(layout);
        }
    }

    protected void initImageView() {
        imageViews = new ArrayList<ImageView>();
        for (int i = 0; i < 3; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setId(i);
            imageView.setTag(i);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        // One params object is shared by all three image views, and each view fills its cell.
        LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 1);
        layouts.get(0).addView(imageViews.get(0), layoutP);

        layouts.get(1).addView(imageViews.get(1), layoutP);
        layouts.get(2).addView(imageViews.get(2), layoutP);
    }

    /**
     * Get the imageViews array.
     *
     * @return the message photo imageViews.
     */
    public List<ImageView> getImageViews() {
        return imageViews;
    }

    /**
     * Get the imageResouce.
     *
     * @return the message photo imageResouces.
     */
    public String[] getImageResouce() {
        return imageResouces;
    }

    /**
     * Change present state.
     */
    public void setSelectedState(int index) {

        if (index != -1 && onItemChangedListener != null && index > imageViews.size()) {
            throw new RuntimeException("the value of default bar item can not bigger than string array's length");
        }

        // -1 goes on to fail here, as get(-1) throws. With no listener yet the image is only
        // marked selected.
        imageViews.get(index).setSelected(true);
        // The listener runs after the view is marked, so it sees the new state; lastButton is
        // updated last.
        if (onItemChangedListener != null) {
            onItemChangedListener.onItemChanged(index);
        }
        lastButton = index;
    }

    public void setNormalState(int index) {
        // -1 is ignored; otherwise the view is unmarked without telling the listener or changing
        // lastButton.
        if (index != -1) {
            if (index > imageViews.size()) {
                throw new RuntimeException("the value of default bar item can not bigger than string array's length");
            }
            imageViews.get(index).setSelected(false);
        }
    }

    /**
     * Triggers if present state changed.
     */
    public interface OnItemChangedListener {
        public void onItemChanged(int currentItem);
    }

    /**
     * Register a callback to be invoked when present state has been changed.
     *
     * @param onItemChangedListener The callback that will run
     */
    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

}
