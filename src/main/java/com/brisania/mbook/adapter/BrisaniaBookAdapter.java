/*
 * Shows BookView entries as BrisaniaGalleryItem cells, each with a cover picture and a year-month
 * label. getView creates a cell and caches its image and date views in a ViewHolder once. On every
 * bind it then points the Volley NetworkImageView at the cover's 200x200 download URL and sets the
 * label. The fresh overloads replace the list and trigger a rebind, and a null list shows no
 * cells.
 */
package com.brisania.mbook.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.brisania.album.view.BrisaniaGalleryItem;
import com.brisania.data.BookView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BrisaniaBookAdapter extends BrisaniaAdapter {
    private Context mContext;
    private List<BookView> mAlbumView;
    private SpannableString mPhotoDataString;

    /**
     * Also assigns the inherited timeformat field a date-only pattern.
     */
    public BrisaniaBookAdapter(Context context, ArrayList<BookView> mAlbumViewInfo) {
        super(context);
        this.mContext = context;
        mAlbumView = mAlbumViewInfo;
        timeformat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Accepts any List and also replaces the context; the other overload keeps the current
     * context.
     */
    public void fresh(Context context, List<BookView> brisaniaBabyRelationInfo) {
        mContext = context;
        mAlbumView = brisaniaBabyRelationInfo;
        notifyDataSetChanged();
    }

    public void fresh(ArrayList<BookView> mAlbumViewInfo) {
        mAlbumView = mAlbumViewInfo;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mAlbumView.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return (mAlbumView == null) ? 0 : mAlbumView.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New cells get the default placeholder image once; NetworkImageView shows it until the
        // cover has loaded.
        if (convertView == null) {
            convertView = new BrisaniaGalleryItem(mContext);

            holder = new ViewHolder();
            holder.imgQueue = ((BrisaniaGalleryItem) convertView).getmImageView();
            holder.imgQueue.setDefaultImageResId(R.drawable.defaultimg);
            holder.photoData = ((BrisaniaGalleryItem) convertView).getmPhotoDate();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags the image view with its current position; the URL is set on every bind, so a
        // recycled cell switches to the new cover through BrisaniaVolley's shared image loader.
        holder.imgQueue.setTag(position);
        holder.imgQueue.setImageUrl(
                "http://www.babybook.example/commons/attachment/download/" + mAlbumView.get(position).getCoverId()
                + "/200x200", BrisaniaVolley.getImageLoader()
            );

        // The label joins year and month with 年 and 月 suffixes; any exception while building or
        // setting it is printed and the label is left unchanged.
        try {
            holder.photoData.setText(mAlbumView.get(position).getYear() + "年"
                    + mAlbumView.get(position).getMonth() + "月");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keep child views from taking focus so the grid item itself stays clickable
        ((BrisaniaGalleryItem) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return convertView;
    }

    public static class ViewHolder {
        NetworkImageView imgQueue;
        TextView photoData;
    }
}
