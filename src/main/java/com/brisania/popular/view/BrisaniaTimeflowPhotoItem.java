/*
 * Shows up to twelve photo thumbnails in a grid of four columns of three square cells, loading
 * each through the Universal Image Loader singleton. `initView` runs from both constructors and
 * must precede either `setImageResouce` overload, since it builds the twelve cells and the twelve
 * image views they index by position. Each overload shows one cell per entry, hides the rest and
 * starts a load per entry. A null array hides the whole item until a later non-null call shows it
 * again.
 */
package com.brisania.popular.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class BrisaniaTimeflowPhotoItem extends LinearLayout {
    /**
     * Holds the twelve image views; view i sits in `layouts.get(i)`, and `setImageResouce` loads
     * entry i into it.
     */
    protected List<ImageView> imageViews;
    protected String[] imageResouces;
    List<LinearLayout> layouts;
    private OnItemChangedListener onItemChangedListener;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Basis for the grid size: each cell is a quarter of this, so a value of 400 gives 100 by 100
     * cells. The second constructor overrides it before `initView` runs.
     */
    private int photoWith = BrisaniaHelper.px2dip(Math.min(BrisaniaHelper.screenWidth, BrisaniaHelper.screenHeight));
    private Context mContext;

    public BrisaniaTimeflowPhotoItem(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams mPhotoRLL = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(mPhotoRLL);
        initView();
    }

    public BrisaniaTimeflowPhotoItem(Context context, int with) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        photoWith = with;
        RelativeLayout.LayoutParams mPhotoRLL = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(mPhotoRLL);
        initView();
    }

    public List<ImageView> getImageViews() {
        return imageViews;
    }

    public String[] getImageResouce() {
        return imageResouces;
    }

    public void setImageResouce(String[] imageResouce) {
        // A null array hides every cell and the item itself but keeps the previous
        // `imageResouces`.
        if(imageResouce == null){
            for(int i=0; i<layouts.size(); i++){
                layouts.get(i).setVisibility(GONE);
            }
            setVisibility(GONE);
            return;
        } else if(getVisibility() == GONE){
            setVisibility(VISIBLE);
        }
        this.imageResouces = imageResouce;
        for(int i=0; i<layouts.size(); i++){
            // Cells are filled column by column, so five entries show all three cells of the first
            // column and the top two of the second, and hide cells 5 to 11.
            layouts.get(i).setVisibility(i < imageResouces.length ? VISIBLE : GONE);
        }
        // Callers must pass at most twelve entries, since entry i is shown in `imageViews.get(i)`.
        for(int i=0; i<imageResouces.length; i++){
            if(imageResouces[i] != null && imageResouces[i].contains("file://")){
                imageLoader.displayImage(imageResouces[i], imageViews.get(i), BrisaniaApplication.getDefaultOptions());
            } else{
                imageLoader.displayImage(imageResouces[i] + "/150x150", imageViews.get(i), BrisaniaApplication.getDefaultOptions());
            }
        }
    }
    public void setImageResouce(String[] imageResouce, final Integer[] imageAngle) {
        if(imageResouce == null){
            for(int i=0; i<layouts.size(); i++){
                layouts.get(i).setVisibility(GONE);
            }
            setVisibility(GONE);
            return;
        } else if(getVisibility() == GONE){
            setVisibility(VISIBLE);
        }
        this.imageResouces = imageResouce;
        //布局调整
        for(int i=0; i<layouts.size(); i++){
            int length = imageResouce.length;
            // Every cell is reset to a `photoWith/4` square with weight 1 before its visibility is
            // set.
            layouts.get(i).setLayoutParams(new LayoutParams(photoWith/4, photoWith/4,1.0f));
            if(imageResouces.length>i){
                layouts.get(i).setVisibility(View.VISIBLE);
            }else{
                layouts.get(i).setVisibility(View.GONE);
            }
        }
        //图片显示
        for(int i=0; i<imageResouce.length; i++){
            // Non-zero angles get their own options whose post-processor rotates the decoded
            // bitmap; zero angles use the shared default options.
            if(imageAngle[i]!=0){ //如果有旋转角
                // The anonymous processor needs a final copy of the loop index to read its angle
                // when the load completes.
                final int finalI = i;
                DisplayImageOptions option = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.defaultimg)
                        .showImageOnLoading(R.drawable.defaultimg)
                        .showImageOnFail(R.drawable.defaultimg)
                        .resetViewBeforeLoading(true).cacheOnDisc(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .postProcessor(new BitmapProcessor() {
                            public Matrix matrix;

                            @Override
                            public Bitmap process(Bitmap bitmap) {
                                matrix = new Matrix();
                                matrix.setRotate(imageAngle[finalI]);
                                // `createBitmap` with the rotation matrix and filtering returns a
                                // new rotated bitmap; at 90 degrees a 300 by 200 bitmap comes back
                                // 200 by 300.
                                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            }
                        })
                        .considerExifParams(true).build();
                imageLoader.displayImage("file://" + imageResouces[i], imageViews.get(i), option);
            } else{
                imageLoader.displayImage("file://" + imageResouces[i], imageViews.get(i), BrisaniaApplication.getDefaultOptions());
            }
        }
    }

    protected void initView() {
        //图片区域
        initLayoiut();
        initImageView();
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setPadding(0,0,0,BrisaniaHelper.px2dip(20));
    }
    protected void initLayoiut(){
        layouts = new ArrayList<LinearLayout>();
        // Four columns of three cells each; cells are appended column by column, so a cell's index
        // is column * 3 + row.
        for (int j = 0; j < 4; j++) {
            LinearLayout Bigschool_Layout = new LinearLayout(getContext());
            Bigschool_Layout.setGravity(Gravity.CENTER);
            Bigschool_Layout.setOrientation(LinearLayout.VERTICAL);
            LayoutParams layoutP =
                    new LayoutParams(photoWith/4, LayoutParams.WRAP_CONTENT,1.0f);
            if (j == 3) {
                // Only the last column gets a right margin, keeping the grid off the item's right
                // edge.
                layoutP.setMargins(0, 0, BrisaniaHelper.px2dim(20), 0);
            }
            addView(Bigschool_Layout, layoutP);
            for (int i = 0; i < 3; i++) {
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER);
                layout.setPadding(BrisaniaHelper.px2dip(0), BrisaniaHelper.px2dip(0), BrisaniaHelper.px2dip(1), BrisaniaHelper.px2dip(15));

                layout.setLayoutParams(new LayoutParams(photoWith / 4, photoWith / 4, 1.0f));
                Bigschool_Layout.addView(layout);
                layouts.add(layout);
            }
        }
    }
    protected void initImageView(){
        imageViews = new ArrayList<ImageView>();
        for(int i = 0; i < 12; i++){
            ImageView imageView = new ImageView(getContext());
            imageView.setId(i);
            // The tag holds the cell index, matching the view's position in `imageViews`.
            imageView.setTag(i);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            LayoutParams layoutP = new LayoutParams(photoWith / 4, photoWith / 4, 1.0f);
            // Relies on `initLayoiut` having created exactly twelve cells, one per image view.
            layouts.get(i).addView(imageViews.get(i),layoutP);
        }
    }

    public void setOnItemChangedListener(
            OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    public interface OnItemChangedListener {
        void onItemChanged(int index);
    }
}
