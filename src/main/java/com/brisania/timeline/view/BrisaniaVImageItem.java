/*
 * Lays out a row of up to three rounded image cells, or a grid of twelve cells in four vertical
 * columns of three, and fills them through Universal Image Loader from remote attachment ids, from
 * local file paths with optional rotation, or from ready-made URLs. The Context and
 * Context-plus-width constructors build the three-cell row at once. The time-flow grid is built
 * only by initTimeFlowSetting, and the attribute-set constructors build nothing, so one init path
 * must run before any setter because layouts and imageViews start null. Every setter works on the
 * shared layouts and imageViews lists, and null input hides the whole item. Tapping a three-cell
 * image deselects the previous one, selects the tapped one and reports its index to the listener.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.common.DebugConfig;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class BrisaniaVImageItem extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    /**
     * Base length for cell sizes: the smaller screen side passed through px2dip, replaced by the
     * explicit width in the two-argument constructor. Setters divide it by the visible cell count,
     * and the time-flow grid divides it by four.
     */
    private int photoWith = BrisaniaHelper.px2dip(Math.min(BrisaniaHelper.screenWidth, BrisaniaHelper.screenHeight));
	protected List<RoundedImageView> imageViews;
	protected String []imageResouces;
    private GradientDrawable shape;
    private OnItemChangedListener onItemChangedListener;

    List <LinearLayout>layouts;
    /**
     * Index of the currently selected image, -1 until the first tap; onClick clears this one
     * before selecting the new one.
     */
    private int lastButton = -1;

    public List<RoundedImageView> getImageViews() {
        return imageViews;
    }

    public String[] getImageResouce() {
        return imageResouces;
    }

    /**
     * Treats each entry as an attachment id, builds a remote download address from it with a
     * 500x500 size suffix, and loads at most the first three into the cells. One of the init paths
     * must have run first.
     */
    public void setImageResouce(ImageLoader imageLoader, String[] imageResouce) {

        // Null hides every cell and the item itself; a later non-null call shows the item again,
        // and the loop below resets each cell's visibility.
        if(imageResouce == null){
            for(int j = 0; j < layouts.size(); j++){
                layouts.get(j).setVisibility(GONE);
            }

            setVisibility(GONE);
            return;
        }else{
            if(getVisibility() == GONE)
                setVisibility(VISIBLE);
        }

        imageResouces = imageResouce;
        int number =0;

        // Every cell, shown or hidden, gets a square size of photoWith divided by the count capped
        // at three. For example, photoWith 360 with two resources gives 180x180 cells.
        for(int j = 0;  j< layouts.size(); j++){
            number = imageResouce.length ;
            if(number > 3){
                number = 3;
            }
            // The zero check keeps an empty array from dividing by zero; the cells then keep their
            // previous size.
            if(number > 0)
                layouts.get(j).setLayoutParams(new LayoutParams(photoWith/number, photoWith/number, 1));
            // Cells past the resource count are hidden, so an empty array hides all three cells
            // while the item itself stays visible.
            if(imageResouces.length > j){
                layouts.get(j).setVisibility(VISIBLE);

            }else{
                layouts.get(j).setVisibility(GONE);
            }
        }

        // Caps the load count at three, the number of image views built by initImageView.
        if(imageResouce.length > 3){
            number = 3;
        }else{
            number = imageResouce.length;
        }

        for(int i = 0; i < number; i++){
            imageLoader.displayImage("http://www.photoshare.example/commons/attachment/download/" + imageResouces[i] + "/500x500", imageViews.get(i), BrisaniaApplication.getDefaultOptions());
        }
	}
	
    public void setImageResouce(ImageLoader imageLoader, String[] imageResouce, final Integer[] imageAngle) {
        int number =0;

        if(imageResouce == null){
            for(int j = 0; j < layouts.size(); j++){
                layouts.get(j).setVisibility(GONE);
            }
            setVisibility(GONE);
            return;
        }else{
            if(getVisibility() == GONE)
                setVisibility(VISIBLE);
        }

        imageResouces = imageResouce;
        for(int j = 0;  j< layouts.size(); j++){
            number = imageResouces.length > 3 ? 3:imageResouces.length;
            if(number > 0)
                layouts.get(j).setLayoutParams(new LayoutParams(photoWith/number, photoWith/number, 1));
            if(imageResouces.length > j){
                layouts.get(j).setVisibility(VISIBLE);

            }else{
                layouts.get(j).setVisibility(GONE);
            }
        }

        // Stops at whichever is shorter, the paths or the built image views.
        for(int i = 0; i < imageResouce.length && i < imageViews.size(); i++){
            if(imageAngle[i] != 0 ){
                // The index is copied into a final local so the anonymous processor can read this
                // image's angle later, when the loader decodes it.
                final int position = i;
                DisplayImageOptions option = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.defaultimg)
                        .showImageOnLoading(R.drawable.defaultimg)
                        .showImageOnFail(R.drawable.defaultimg)
                        .resetViewBeforeLoading(true)
                        .cacheOnDisc(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).postProcessor(new BitmapProcessor() {
                            public Matrix matrix;

                            @Override
                            public Bitmap process(Bitmap bitmap) {
                                matrix = new Matrix();
                                matrix.setRotate(imageAngle[position]);
                                // Draws the whole bitmap through the rotation matrix with
                                // filtering, which gives a new bitmap. For example, a 400x300
                                // image at 90 degrees comes back 300x400.
                                return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            }
                        })
                        .considerExifParams(true)
                        .displayer(new FadeInBitmapDisplayer(300))
                        .build();
                imageLoader.displayImage("file://" + imageResouces[i], imageViews.get(i), option);
            }else
                imageLoader.displayImage("file://" + imageResouces[i], imageViews.get(i), BrisaniaApplication.getDefaultOptions());
            if(DebugConfig.debug)
                Log.v("QiLog","com.brisania.timeline.view.BrisaniaPhotoItem.setImageResouce ~~~ " + imageResouces[i]);
        }

	}
	
    /**
     * Uses each entry as a full address with a 150x150 size suffix and loads it into the cell of
     * the same index. Cell visibility and size are left as built. Entries are indexed straight
     * into imageViews, so the array must be no longer than the built cell count: twelve after
     * initTimeFlowSetting, three after initView.
     */
    public void setTimeFlowResource(ImageLoader imageLoader, String[] imageResouce) {
        if(imageResouce == null){
            for(int j = 0; j < layouts.size(); j++){
                layouts.get(j).setVisibility(GONE);
            }
            setVisibility(GONE);
            return;
        }else{
            if(getVisibility() == GONE)
                setVisibility(VISIBLE);
        }

        imageResouces = imageResouce;

        for(int i = 0; i < imageResouces.length; i++){
            imageLoader.displayImage(imageResouces[i] +"/150x150", imageViews.get(i), BrisaniaApplication.getDefaultOptions());
        }
	}

    /**
     * Fills its RelativeLayout parent, places the cells side by side and builds the three-cell row
     * at once.
     */
    public BrisaniaVImageItem(Context context) {
        super(context);
        mContext = context;
        setOrientation( LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
        initView();
    }

    /**
     * Stacks the cells vertically. The given width replaces the screen-based photoWith for all
     * later cell sizing.
     */
    public BrisaniaVImageItem(Context context, int width) {
        super(context);
        mContext = context;
        setOrientation( LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        photoWith = width;
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.FILL_PARENT));
        initView();
    }

    /**
     * Builds no cells; initSetting or initTimeFlowSetting must be called before any setter or tap.
     */
    public BrisaniaVImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrisaniaVImageItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    /**
     * Layouts must exist before image views, because initImageView adds each image into
     * layouts.get(i).
     */
    protected void initView() {
        initLayoiut();
        initImageView();
        shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#FFFFFF"));
        setBackgroundDrawable(shape);
        setPadding(0, 0, 0, BrisaniaHelper.px2dip(20.0F));
    }

    /**
     * Same order rule as initView: the twelve cell layouts must exist before the twelve images are
     * added into them.
     */
    protected void initTimeFlowView() {
        initTimeFlowLayout();
        initTimeFlowImage();
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setPadding(0, 0, 0, BrisaniaHelper.px2dip(20.0F));
    }


    /**
     * Builds three cells, each with 20 top padding. The first has no left padding, and the other
     * two have 10 on both sides.
     */
    protected void initLayoiut(){
        layouts = new ArrayList<LinearLayout>();

        for(int i = 0; i < 3; i++){
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation( LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            addView(layout);
            if( i == 0){
                layout.setPadding(BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(10.0F), BrisaniaHelper.px2dip(0.0F));
            }
            if( i == 1){
                layout.setPadding(BrisaniaHelper.px2dip(10.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(10.0F), BrisaniaHelper.px2dip(0.0F));
            }
            if( i == 2){
                layout.setPadding(BrisaniaHelper.px2dip(10.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(10.0F), BrisaniaHelper.px2dip(0.0F));
            }
            layouts.add(layout);

        }
    }

    protected void initTimeFlowLayout(){
        layouts = new ArrayList<LinearLayout>();

        // four columns of three cells each
        for(int j = 0; j < 4; j++){
            LinearLayout container_layout = new LinearLayout(getContext());
            container_layout.setGravity(Gravity.CENTER);
            container_layout.setOrientation( LinearLayout.VERTICAL);
            // Each column takes a quarter of photoWith, with weight 1 and 5 side margins. The
            // setMargins calls below replace all four margins, so the first column ends with no
            // margins at all and the last with only a 20 right margin.
            LayoutParams layout_params = new LayoutParams(photoWith/4, LayoutParams.WRAP_CONTENT, 1);
            layout_params.setMargins(BrisaniaHelper.px2dip(5.0F), 0, BrisaniaHelper.px2dip(5.0F), 0);
            if(j == 0)
                layout_params.setMargins(BrisaniaHelper.px2dim(0.0F), 0, 0, 0);
            if(j == 3)
                layout_params.setMargins(0, 0, BrisaniaHelper.px2dim(20.0F), 0);
            addView(container_layout, layout_params);
            for(int i = 0; i < 3; i++){
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation( LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER);

                layout.setPadding(BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(0.0F), BrisaniaHelper.px2dip(1.0F), BrisaniaHelper.px2dip(15.0F));
                layout.setLayoutParams(new LayoutParams(photoWith/4, photoWith/4, 1));
                container_layout.addView(layout);
                // Cells go into layouts column by column, so index k sits in column k/3, row k%3;
                // for example, index 7 is column 2, row 1.
                layouts.add(layout);
            }
        }

    }

    /**
     * Index i serves as both id and tag; onClick reads the tag to learn which cell was tapped.
     */
    protected void initImageView() {
        imageViews = new ArrayList<RoundedImageView>();

        for (int i = 0; i < 3; i++) {
            RoundedImageView imageView = new RoundedImageView(getContext());
            imageView.setId(i);
            imageView.setTag(i);
            imageView.setOnClickListener(this);
            LayoutParams param_imageView = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            layouts.get(i).addView(imageViews.get(i), param_imageView);
        }
    }


    /**
     * One image per grid cell, in the same column-major order as layouts. No click listener is
     * set, so grid images do not take part in selection.
     */
    protected void initTimeFlowImage() {
        imageViews = new ArrayList<RoundedImageView>();

        for (int i = 0; i < 12; i++) {
            RoundedImageView imageView = new RoundedImageView(getContext());
            imageView.setId(i);
            imageView.setTag(i);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            LayoutParams param_imageView = new LayoutParams((LayoutParams.FILL_PARENT), (LayoutParams.FILL_PARENT), 1);

            layouts.get(i).addView(imageViews.get(i), param_imageView);
        }
    }

    /**
     * Init path for the attribute-set constructors: switches to WRAP_CONTENT LinearLayout params
     * and builds the three-cell row.
     */
    public void initSetting() {
        setOrientation( LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        initView();

    }

    /**
     * Init path for the twelve-cell grid; it fills its parent and lays the four columns side by
     * side.
     */
    public void initTimeFlowSetting() {
        setOrientation( LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
        initTimeFlowView();
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index set in initImageView.
        int clickID = (Integer)v.getTag();

        // On the first tap lastButton is -1, so setNormalState does nothing.
        setNormalState(lastButton);
        setSelectedState(clickID);

    }

    /**
     * Marks the image at position as selected, tells the listener if one is set, and records the
     * position for the next tap.
     */
    public void setSelectedState(int position){
        if (position != -1 && onItemChangedListener != null
                && position > imageViews.size()) {
            throw new RuntimeException(
                    "the value of default bar item can not bigger than string array's length");
        }

        imageViews.get(position).setSelected(true);
        if (onItemChangedListener != null)
            onItemChangedListener.onItemChanged(position);
        lastButton = position;
    }

    /**
     * A position of -1 means nothing is selected and is ignored; any other position has its image
     * deselected.
     */
    public void setNormalState(int position){
        if (position != -1) {
            if (position > imageViews.size()) {
                throw new RuntimeException(
                        "the value of default bar item can not bigger than string array's length");
            } else {
                imageViews.get(position).setSelected(false);
            }
        }

    }

    /**
     * Receives the index of the newly selected image.
     */
    public static interface OnItemChangedListener {
        void onItemChanged(int Position);
    }

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }


    public class ResizableImageView extends ImageView {

        public ResizableImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Drawable d = getDrawable();

            if (d != null) {
                // height follows the drawable's aspect ratio at the measured width
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // For example, a 300 measured width with a 400x200 drawable gives a height of
                // ceil(300*200/400) = 150.
                int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

}
