/*
 * Shows images as a vertical stack of horizontal rows of square thumbnails. A list, an array or a
 * comma-separated string is trimmed to maxNum, split into rows of columnSize ImageViews and loaded
 * through the shared ImageLoader; empty input hides the group instead. Each setImages call removes
 * and rebuilds every row, and the setters only store values, so they apply on the next setImages.
 * Each ImageView's id is its grid index, which onClick passes to the OnItemClickListener.
 */
package com.brisania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brisania.BrisaniaApplication;
import com.brisania.tool.DensityTool;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示列表
 *
 */
public class ImageViewGroup extends LinearLayout implements OnClickListener {

    /**
     * In loadImages, true uses each entry as the image URI itself, and false treats it as an id
     * placed into a fixed download path.
     */
    private boolean isUrl = true;

    private int columnSize = 3;// 每行展示图片个数

    /**
     * Read as dp in initImages: it is the top padding of every row after the first and the right
     * margin of every image.
     */
    private int SPACING = 2;// 图片间隔

    /**
     * Width in dp shared by a row of squares and their gaps: 270 with 3 columns and spacing 2
     * gives (270 - 2 * 2) / 3 = 88 dp each.
     */
    private int viewWith = 270;// 自定义控件宽度

    /**
     * 最大数量,0代表不限制
     */
    protected int maxNum;

    /**
     * 原图展示 false,剪切尺寸展示 true
     */
    private boolean isCrop = true;

    /**
     * 图片剪切尺寸
     */
    private int cropSize = 200;

    /**
     * 图片加载器
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 图片数组
     */
    private String[] imageArray;

    public ImageViewGroup(Context context) {
        super(context);
        initBase();
    }

    public ImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBase();
    }

    public ImageViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBase();
    }

    /**
     * 设置列数
     *
     * @param columnSize
     */
    public void setColumnSize(int columnSize) {
        this.columnSize = columnSize;
    }

    /**
     * 设置间隔
     *
     * @param spacing
     */
    public void setSpacing(int spacing) {
        // Stored as dp because initImages converts SPACING back to pixels with dip2px.
        this.SPACING = DensityTool.px2dip(getContext(), spacing);
    }

    /**
     * 设置自定义控件宽度
     *
     * @param viewWith
     */
    public void setWidth(int viewWith) {
        // Converted to dp for the same reason as in setSpacing; the value feeds the square size in
        // initImages.
        this.viewWith = DensityTool.px2dip(getContext(), viewWith);
    }

    /**
     * 设置展示图片最大数量
     *
     * @param maxNum
     */
    public void setMaxSize(int maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * 设置是否剪切
     *
     * @param isCrop
     */
    public void setIsCrop(boolean isCrop) {
        this.isCrop = isCrop;
    }

    /**
     * 设置剪切尺寸
     *
     * @param cropSize
     */
    public void setCropSize(int cropSize) {
        this.cropSize = cropSize;
    }

    /**
     * 设置图片列表
     *
     * @param piclist
     * @param isUrl
     */
    public void setImages(List<String> piclist, boolean isUrl) {
        this.isUrl = isUrl;
        if (piclist != null && piclist.size() > 0) {
            setVisibility(View.VISIBLE);
            // Copies into a new array, so later edits to piclist do not reach imageArray.
            imageArray = new String[piclist.size()];
            for (int i = 0; i < piclist.size(); i++) {
                imageArray[i] = piclist.get(i);
            }
            initImages(imageArray);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * 设置图片列表
     *
     * @param imageArray
     * @param isUrl
     */
    public void setImages(String[] imageArray, boolean isUrl) {
        this.isUrl = isUrl;
        if (imageArray != null && imageArray.length > 0) {
            setVisibility(View.VISIBLE);
            // Keeps the caller's array itself rather than a copy.
            this.imageArray = imageArray;
            initImages(this.imageArray);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * 设置图片列表
     *
     * @param imageString
     * @param isUrl
     */
    public void setImages(String imageString, boolean isUrl) {
        this.isUrl = isUrl;
        if (imageString != null && imageString.length() > 0) {
            setVisibility(View.VISIBLE);
            // Splits on commas without trimming: "a, b" gives "a" and " b", and trailing empty
            // pieces are dropped.
            imageArray = imageString.split(",");
            initImages(imageArray);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * 初始化基本设置
     */
    private void initBase() {
        LinearLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * 初始化图片组
     *
     * @param piclist
     */
    private void initImages(String[] piclist) {
        String[] p = dealPic(piclist);
        LayoutParams params;
        int itemSize = (viewWith - SPACING * (columnSize - 1)) / columnSize;
        List<ImageView> imageList = new ArrayList<ImageView>();
        this.removeAllViews();
        // The row count is p.length / columnSize + 1; 5 images in 3 columns give 2 rows.
        for (int i = 0; i < p.length / columnSize + 1; i++) {
            LinearLayout layout = new LinearLayout(getContext());
            if (i > 0) {
                layout.setPadding(0, DensityTool.dip2px(getContext(), SPACING), 0, 0);
            } else {
                layout.setPadding(0, 0, 0, 0);
            }
            layout.setLayoutParams(new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(HORIZONTAL);
            addView(layout);
            int nums;
            // nums is what remains for this row, capped at columnSize: row 1 of 5 images gets 5 -
            // 3 = 2.
            if (columnSize > p.length - columnSize * i) {
                nums = p.length - columnSize * i;
            } else {
                nums = columnSize;
            }
            for (int j = 0; j < nums; j++) {
                ImageView imageView = new ImageView(getContext());
                // The id is the grid index that onClick reports, row * columnSize + column: row 1,
                // column 2 gives 5 with 3 columns.
                imageView.setId(i * columnSize + j);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(this);
                imageList.add(imageView);

                params = new LayoutParams(DensityTool.dip2px(getContext(), itemSize),
                        DensityTool.dip2px(getContext(), itemSize));
                params.setMargins(0, 0, DensityTool.dip2px(getContext(), SPACING), 0);

                layout.addView(imageView, params);
            }
        }
        loadImages(imageList);
    }

    /**
     * 加载图片
     *
     * @param imageList
     */
    private void loadImages(List<ImageView> imageList) {
        if (imageList == null || imageList.size() == 0) {
            return;
        }

        // imageArray is the untrimmed input, while imageList follows the trimmed copy, so when
        // maxNum cuts the list the ImageView count sets the limit.
        int size = imageList.size() < imageArray.length ? imageList.size() : imageArray.length;

        for (int i = 0; i < size; i++) {
            if (isUrl) {
                if (isCrop) {
                    // Cropped loads append the size, e.g. entry "abc" with cropSize 200 loads
                    // "abc/200x200" with the default options; uncropped ones load the entry as is
                    // with the local options.
                    imageLoader
                            .displayImage(
                                    imageArray[i] + "/" + cropSize + "x"
                                            + cropSize, imageList.get(i),
                                    BrisaniaApplication.getDefaultOptions());
                } else {
                    imageLoader.displayImage(imageArray[i], imageList.get(i),
                            BrisaniaApplication.getLocalOptions());
                }
            } else {
                // Non-URL entries always get the crop size suffix, whatever isCrop is set to.
                imageLoader.displayImage(
                        "http://www.imagehost.example/commons/attachment/download/"
                                + imageArray[i] + "/" + cropSize + "x"
                                + cropSize, imageList.get(i),
                        BrisaniaApplication.getDefaultOptions());
            }
        }
    }

    /**
     * 处理集合
     *
     * @param p
     */
    private String[] dealPic(String[] p) {
        String[] pics = null;
        // maxNum 0 means no limit; otherwise only the first maxNum entries stay, e.g. 12 entries
        // with maxNum 9 keep indices 0 to 8. The input array itself is returned when nothing is
        // cut.
        if (maxNum != 0 && p.length > maxNum) {
            pics = new String[maxNum];
            System.arraycopy(p, 0, pics, 0, maxNum);
        } else {
            pics = p;
        }
        return pics;
    }

    @Override
    public void onClick(View v) {
        // A null listener means the click is ignored.
        int postion = v.getId();
        if (onItemClickListener != null) {
            onItemClickListener.onItemListener(postion);
        }
    }

    /**
     * 点击事件回调接口
     */
    public interface OnItemClickListener {
        /**
         * 获取某一条目下的位置
         *
         * @param position
         */
        void onItemListener(int position);
    }

    /**
     * 设置点击事件监听器
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

}
