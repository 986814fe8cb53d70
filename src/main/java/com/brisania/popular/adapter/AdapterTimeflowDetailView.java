/*
 * Shows the pictures of one timeline entry as list rows. Each row has the image, a caption built
 * from the picture's year and month, and an optional memo. The picture list comes from
 * TimeFlowView.getPictures, either in the constructor or in fresh(), which also redraws the list.
 * Rows are reused through a ViewHolder stored as the view's tag. Tapping an image opens
 * PicDetailActivity with every picture URL and the tapped position.
 */
package com.brisania.popular.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.PicDetailActivity;
import com.brisania.data.AlbumView;
import com.brisania.data.TimeFlowView;
import com.brisania.main.BrisaniaAdapter;
import com.meet.baby.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterTimeflowDetailView extends BrisaniaAdapter {

    private TimeFlowView mTimeFlowView;
    /**
     * Set from getPictures. With the context-only constructor it stays null until fresh receives a
     * non-null TimeFlowView, and getCount reports 0 meanwhile.
     */
    private List<AlbumView> mAlbumViews;
    private final SimpleDateFormat dateformat;
    private final SimpleDateFormat timeformat;

    ViewHolder holder;
    private Context mContext;

    public AdapterTimeflowDetailView(Context context, TimeFlowView timeFlowView) {
        super(context);
        this.mContext = context;
        this.mTimeFlowView = timeFlowView;
        dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");

        // A null timeline gives an empty list, so the adapter shows no rows.
        if (timeFlowView != null) {
            mAlbumViews = timeFlowView.getPictures();
        } else {
            mAlbumViews = new ArrayList<>();
        }
    }

    public AdapterTimeflowDetailView(Context context) {
        super(context);
        this.mContext = context;
        dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
    }

    /**
     * A null argument clears mTimeFlowView but keeps the previous picture list. The list is
     * redrawn either way.
     */
    public void fresh(TimeFlowView timeFlowView) {
        this.mTimeFlowView = timeFlowView;
        if (this.mTimeFlowView != null) {
            mAlbumViews = timeFlowView.getPictures();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mAlbumViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mAlbumViews == null ? 0 : mAlbumViews.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumView albumView = mAlbumViews.get(position);
        // The holder is a field shared across calls, so it only holds this call's row until
        // getView returns.
        holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_timeflow_detail, null);
            holder.mImageView = (ImageView) convertView
                    .findViewById(R.id.timeflow_img);
            holder.mDate = (TextView) convertView.findViewById(R.id.image_time_tv);
            holder.mMemoTextView = (TextView) convertView.findViewById(R.id.image_memo_tv);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mDate.setText(albumView.getPhotoYear() + "年" + albumView.getPhotoMonth() + "月");
        // A recycled row may still show an old memo. The empty branch clears the text and sets the
        // height to 0; the filled branch sets the text and a minimum height from px2dim(30).
        if (albumView.getMemo() != null && albumView.getMemo().length() > 0) {
            holder.mMemoTextView.setText(albumView.getMemo());
            holder.mMemoTextView.setMinHeight(BrisaniaHelper.px2dim(30));
        } else {
            holder.mMemoTextView.setHeight(0);
            holder.mMemoTextView.setText("");
        }

        // The listener is set again on every bind, so a reused view opens the position it
        // currently shows.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PicDetailActivity.class);
                // The URL list is built at click time from the current mAlbumViews, so the passed
                // position indexes the same order.
                intent.putExtra("pics", getPicUrl());
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });

        // imageLoader is not declared here and comes from BrisaniaAdapter.
        imageLoader.displayImage(albumView.getPhotoUrl(),
                holder.mImageView, BrisaniaApplication.getLocalOptions());
        return convertView;
    }

    /**
     * Maps each picture to its photo URL in list order. An empty list gives an empty ArrayList.
     */
    private ArrayList<String> getPicUrl() {
        ArrayList<String> pics = new ArrayList<String>();
        for (AlbumView albumInfo : mAlbumViews) {
            pics.add(albumInfo.getPhotoUrl());
        }
        return pics;
    }

    private static class ViewHolder {
        private ImageView mImageView;
        private TextView mDate;
        private TextView mMemoTextView;

    }
}
