/*
 * Shows a grid of album photos, one BrisaniaGalleryItem per AlbumView. Each cell's network image
 * view loads a 100x100 thumbnail, built from the photo id, through the shared Volley image loader.
 * Both fresh overloads swap the list by reference and redraw.
 */
package com.brisania.timeline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.brisania.album.view.BrisaniaGalleryItem;
import com.brisania.data.AlbumView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;

import java.util.List;

public class AdapterPickAlbum extends BrisaniaAdapter {

    private List<AlbumView> mAlbumView;

    private Context mContext;

    /**
     * Returns the same list the adapter reads, not a copy.
     */
    public List<AlbumView> getmAlbumView() {
        return mAlbumView;
    }

    public AdapterPickAlbum(Context context, List<AlbumView> albumView) {
        super(context);
        mContext = context;
        mAlbumView = albumView;
    }

    /**
     * Replaces the context as well, so cells created after this call are built with the new
     * context.
     */
    public void fresh(Context context, List<AlbumView> albumView) {
        mContext = context;
        mAlbumView = albumView;
        notifyDataSetChanged();
    }

    public void fresh(List<AlbumView> albumView) {
        mAlbumView = albumView;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not check for a null list.
        return mAlbumView.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mAlbumView == null ? 0 : mAlbumView.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {

            convertView = new BrisaniaGalleryItem(mContext);

            holder = new ViewHolder();
            holder.imgQueue = ((BrisaniaGalleryItem) convertView)
                    .getmImageView();
            // The default drawable is set once per new cell and shows until the network image
            // arrives.
            holder.imgQueue.setDefaultImageResId(R.drawable.defaultimg);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // Tags the image view with its current position so handlers can tell which item a recycled
        // cell shows.
        holder.imgQueue.setTag(Integer.valueOf(position));

        // The request URL is the download base, then the photo id, then a "/100x100" size suffix.
        holder.imgQueue
                .setImageUrl(
                        "http://www.photoshare.example/commons/attachment/download/"
                                + mAlbumView.get(position).getPhotoId()
                                + "/100x100", BrisaniaVolley.getImageLoader());

        return convertView;
    }

    public static class ViewHolder {

        NetworkImageView imgQueue;
    }

}
