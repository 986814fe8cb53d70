/*
 * Shows up to three photos in a row or column of cells, each a ResizableImageView whose measured
 * height follows its drawable's aspect ratio. It loads them through Universal Image Loader either
 * from remote attachment ids or from local file paths with optional rotation per image. The
 * Context and Context-plus-width constructors build the cells at once; the attribute-set
 * constructors build nothing, so initSetting must run before any setter because layouts and
 * imageViews start null. Null input to a setter hides the whole item; otherwise each cell is sized
 * and shown or hidden by the resource count before the loader fills it. Tapping a cell deselects
 * the previous one, selects the tapped one and reports its index to the listener.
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

public class BrisaniaVPhotoItem extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    /**
     * Base length for cell sizes: the smaller screen side passed through px2dip, replaced by the
     * width given to the two-argument constructor.
     */
    private int photoWith = BrisaniaHelper.px2dip(Math.min(BrisaniaHelper.screenWidth, BrisaniaHelper.screenHeight));
	protected List<ResizableImageView> imageViews;
	protected String []imageResouces;
	private List<RoundedImageView> mImageViews;
    private GradientDrawable shape;
    private OnItemChangedListener onItemChangedListener;

    List <LinearLayout>layouts;
    /**
     * Index of the selected photo, -1 until the first tap; onClick deselects it before selecting
     * the new one.
     */
    private int lastButton = -1;

    public List<ResizableImageView> getImageViews() {
        return imageViews;
    }

    public String[] getImageResouce() {
        return imageResouces;
    }

    /**
     * Treats each entry as an attachment id, builds a remote download address from it with a
     * 300x300 size suffix, and loads at most the first three into the cells.
     */
    public void setImageResouce(ImageLoader imageLoader, String[] imageResouce) {

        // Null hides every cell and the item itself; a later non-null call shows the item again
        // before the cells are reset.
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

        // Each cell gets a square side of photoWith divided by the resource count. For example,
        // 360 with two ids gives 180x180.
        for(int j = 0;  j< layouts.size(); j++){
            number = imageResouce.length;
            // The zero check keeps an empty array from dividing by zero; all cells are then hidden
            // below while the item stays visible.
            if(number > 0)
                layouts.get(j).setLayoutParams(new LayoutParams(photoWith/number, photoWith/number, 1));
            if(imageResouces.length > j){
                layouts.get(j).setVisibility(VISIBLE);

            }else{
                layouts.get(j).setVisibility(GONE);
            }
        }

        // Caps the load count at the three image views built by initImageView.
        if(imageResouce.length > 3){
            number = 3;
        }else{
            number = imageResouce.length;
        }

        for(int i = 0; i < number; i++){
            imageLoader.displayImage("http://www.photoshare.example/commons/attachment/download/" + imageResouces[i] + "/300x300", imageViews.get(i), BrisaniaApplication.getDefaultOptions());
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
            // The count is capped at three here before dividing. For example, photoWith 300 with
            // five paths gives 100x100 cells.
            number = imageResouces.length > 3 ? 3:imageResouces.length;
            if(number > 0)
                layouts.get(j).setLayoutParams(new LayoutParams(photoWith/number, photoWith/number, 1));
            if(imageResouces.length > j){
                layouts.get(j).setVisibility(VISIBLE);

            }else{
                layouts.get(j).setVisibility(GONE);
            }
        }

        // Stops at whichever is shorter, the paths or the three image views.
        for(int i = 0; i < imageResouce.length && i < imageViews.size(); i++){
            if(imageAngle[i] != 0 ){
                // The final copy of the index lets the anonymous processor read this photo's angle
                // when the loader decodes it.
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
                                // filtering. For example, 90 degrees turns a 400x300 image into
                                // 300x400.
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
     * Fills its RelativeLayout parent, places the cells side by side and builds them at once.
     */
    public BrisaniaVPhotoItem(Context context) {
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
    public BrisaniaVPhotoItem(Context context, int with) {
        super(context);
        mContext = context;
        setOrientation( LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        photoWith = with;
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.FILL_PARENT));
        initView();
    }

    /**
     * Builds no cells; initSetting must be called before any setter or tap.
     */
    public BrisaniaVPhotoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrisaniaVPhotoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    /**
     * Layouts must be built before the image views, which are added into layouts.get(i).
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
     * Three cells, each with 20 top padding. The first has no left padding, and the others have 10
     * on both sides.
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

    protected void initImageView() {
        imageViews = new ArrayList<ResizableImageView>();

        for (int i = 0; i < 3; i++) {
            // Created with no attributes. Being an inner class, each view is tied to this item.
            ResizableImageView imageView = new ResizableImageView(getContext(), null);
            imageView.setId(i);
            // The index tag is what onClick reads to identify the tapped cell.
            imageView.setTag(i);
            imageView.setOnClickListener(this);
            LayoutParams param_imageView = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageViews.add(imageView);
            layouts.get(i).addView(imageViews.get(i), param_imageView);
        }
    }


    /**
     * Init path for the attribute-set constructors: switches to WRAP_CONTENT LinearLayout params
     * and builds the cells.
     */
    public void initSetting() {
        setOrientation( LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        initView();

    }

    @Override
    public void onClick(View v) {
        int clickID = (Integer)v.getTag();

        // On the first tap lastButton is -1, so nothing is deselected.
        setNormalState(lastButton);
        setSelectedState(clickID);

    }

    /**
     * Marks the photo at position as selected, tells the listener if one is set, and records the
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
     * A position of -1 means nothing is selected and is ignored.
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

    public static interface OnItemChangedListener {
        void onItemChanged(int Position);
    }

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    /**
     * When a drawable is present, it reports the width it is offered and a height scaled to the
     * drawable's proportions.
     */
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
                // For example, a 200 measured width with a 300x450 drawable gives a height of
                // ceil(200*450/300) = 300.
                int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
