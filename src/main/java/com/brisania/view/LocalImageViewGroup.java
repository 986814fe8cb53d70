package com.brisania.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brisania.publish.data.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片展示列表 设计思路： 加号随图片自增减移动。
 */
public class LocalImageViewGroup extends ImageViewGroup {

    /**
     * 加号标志
     */
    private boolean iconFlag = false;

    /**
     * 最大数量标志
     */
    private boolean isMax = false;

    /**
     * 图片集合
     */
    private List<String> picList = new ArrayList<String>();

    public LocalImageViewGroup(Context context) {
        super(context);
    }

    public LocalImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalImageViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加图片
     *
     * @param list
     */
    public void addLocalImage(List<ImageBean> list) {
        // The trailing icon entry comes off first, so the new paths are added before it is put
        // back.
        if (iconFlag) {
            picList.remove(picList.size() - 1);
        }
        if (list != null && list.size() > 0) {
            for (ImageBean bean : list) {
                picList.add("file://" + bean.getPath());
            }
            // Only an exact match with maxNum sets isMax; the icon is added back only while the
            // list is below maxNum.
            if (picList.size() == maxNum) {
                isMax = true;
            } else {
                isMax = false;
            }
        }
        // 末尾追加加号图标
        if (iconFlag && picList.size() < maxNum) {
            picList.add("drawable://2131165385");
        }
        setImages(picList, true);
    }


    public void removeImage(int position) {
        if (picList.size() > position) {
            if (iconFlag && !isMax) {
                picList.remove(picList.size() - 1);
            }
            // position is the grid index from the click listener; the icon entry is taken off
            // before the removal and added after it, so it stays last.
            picList.remove(position);
            if (iconFlag) {
                picList.add("drawable://2131165385");
            }
            setImages(picList, true);

            isMax = false;
        }
    }

    /**
     * 设置加号标志
     *
     * @param iconFlag
     */
    public void setIcon(boolean iconFlag) {
        this.iconFlag = iconFlag;
        if (this.iconFlag) {
            picList.add("drawable://2131165385");
            setImages(picList, true);
        }
    }
}
