/*
 * Shows the photos of one album as a selectable grid, loading each thumbnail through the supplied
 * ImageLoader. Selection state lives in each AlbumView; the adapter only draws it, and choose mode
 * decides whether the selection icon and white overlay appear. Taps are debounced. An accepted tap
 * may update the icons at once, then reports the position to OnItemSelectedListener.
 * OnImageSelectedCountListener supplies the current selected count and the limit.
 */
package com.brisania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brisania.BrisaniaApplication;
import com.brisania.data.AlbumView;
import com.brisania.publish.view.BrisaniaImageView;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BabyAlbumDetailAdapter extends BaseAdapter {
    private List<AlbumView> albumViews;
    private Context         context;
    private ImageLoader     imageLoader;
    /**
     * When false, every row hides both the selection icon and the overlay.
     */
    private boolean         chooseModeOn;
    private OnItemSelectedListener onItemSelectedListener;
    private OnImageSelectedCountListener onImageSelectedCountListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Queried on each tap in choose mode to decide whether another photo may be marked.
     */
    public interface OnImageSelectedCountListener{
        int getImageSelectedCount();
        int getImageLimitCount();
    }
    
    public BabyAlbumDetailAdapter(Context context, List<AlbumView> albumViews, ImageLoader imageLoader) {
        this.albumViews = albumViews;
        this.context = context;
        this.imageLoader = imageLoader;
    }
    
    @Override
    public int getCount() {
        return albumViews.size();
    }
    
    @Override
    public Object getItem(int position) {
        return albumViews.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setChooseModeOn(boolean chooseModeOn) {
        this.chooseModeOn = chooseModeOn;
        // Rebinds all visible rows so their icons appear or disappear with the new mode.
        notifyDataSetChanged();
    }

    public void setOnImageSelectedCountListener(OnImageSelectedCountListener onImageSelectedCountListener) {
        this.onImageSelectedCountListener = onImageSelectedCountListener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_baby_album_detail, null);
            holder.ivPhoto = (BrisaniaImageView) view.findViewById(R.id.iv_photo);
            holder.ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
            holder.vWhiteShadow = (BrisaniaImageView) view.findViewById(R.id.iv_white_shadow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AlbumView albumView = albumViews.get(position);
        // The photo is requested with a /100x100 segment appended to its address rather than the
        // bare address.
        imageLoader.displayImage(albumView.getPhotoUrl() + "/100x100", holder.ivPhoto, BrisaniaApplication.getLocalOptions());
        final ViewHolder finalHolder = holder;
        // A new listener is set on each bind, so the captured position and AlbumView match the
        // row's current item and not the one it showed before recycling.
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DoubleClickUtils.isFastDoubleClick()){
                    if (chooseModeOn && null != onImageSelectedCountListener) {
                        int selected = onImageSelectedCountListener.getImageSelectedCount();
                        int limit = onImageSelectedCountListener.getImageLimitCount();
                        // The icon is drawn from the state before onItemSelected runs. A selected
                        // photo switches to the unselected icon and loses the overlay. An
                        // unselected one gets the selected icon only while selected < limit: with
                        // a limit of 9 and 9 selected, only the visibility changes and the icon
                        // stays as it was.
                        finalHolder.ivSelected.setVisibility(View.VISIBLE);
                        if (albumView.isSelected()) {
                            finalHolder.ivSelected.setImageResource(R.drawable.btn_cove_select_1);
                            finalHolder.vWhiteShadow.setVisibility(View.GONE);
                        } else if (selected < limit) {
                            finalHolder.ivSelected.setImageResource(R.drawable.icon_selected);
                            finalHolder.vWhiteShadow.setVisibility(View.VISIBLE);
                        }
                    }
                    // Called on every accepted tap, in or out of choose mode, whether or not the
                    // limit was reached.
                    if (null != onItemSelectedListener) {
                        onItemSelectedListener.onItemSelected(position);
                    }
                }
            }
        });

        // Resets icon and overlay from isSelected on every bind, since a reused row still carries
        // the previous item's look.
        if (chooseModeOn) {
            holder.ivSelected.setVisibility(View.VISIBLE);
            if (albumView.isSelected()) {
                holder.ivSelected.setImageResource(R.drawable.icon_selected);
                holder.vWhiteShadow.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setImageResource(R.drawable.btn_cove_select_1);
                holder.vWhiteShadow.setVisibility(View.GONE);
            }
        } else {
            holder.vWhiteShadow.setVisibility(View.GONE);
            holder.ivSelected.setVisibility(View.GONE);
        }
        
        return view;
    }
    
    private static class ViewHolder {
        private BrisaniaImageView ivPhoto;
        private ImageView ivSelected;
        private BrisaniaImageView vWhiteShadow;
    }
}
