/*
 * Supplies banner pages for a recycling pager. Each page is a CENTER_CROP ImageView that loads a
 * picture address from the list through the shared ImageLoader. With infinite loop on, the pager
 * sees Integer.MAX_VALUE pages, and getPosition folds each page index back into the list by
 * modulo.
 */
package com.brisania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisania.BrisaniaApplication;
import com.brisania.other.recyclingadapter.RecyclingPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdvertiseBannerAdapter extends RecyclingPagerAdapter {
    private Context        context;
    private List<String>   pics;
    /**
     * Copied from pics.size() once in the constructor, so getCount and getPosition never see later
     * changes to the list's length.
     */
    private int            size;
    private boolean        isInfiniteLoop;
    private ImageLoader    imageLoader;

    public AdvertiseBannerAdapter(Context context, List<String> pics) {
        this.context = context;
        this.pics = pics;
        this.size = pics.size();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public void setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
    }

    @Override
    public int getCount() {
        // Infinite mode reports the largest int so the pager can keep scrolling far past the real
        // picture count.
        return isInfiniteLoop ? Integer.MAX_VALUE : size;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            holder.ivPic = new ImageView(context);
            holder.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view = holder.ivPic;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String url = pics.get(getPosition(position));
        imageLoader.displayImage(url, holder.ivPic, BrisaniaApplication.getDefaultOptions());
        return view;
    }

    /**
     * get real position in the picture list
     */
    private int getPosition(int position) {
        // Example: with three pictures, page 7 gives 7 % 3 = 1, the second picture. Without
        // infinite loop the page index is used directly.
        return isInfiniteLoop ? position % size : position;
    }

    private class ViewHolder {
        private ImageView  ivPic;
    }
}
