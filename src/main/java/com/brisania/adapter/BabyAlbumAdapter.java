/*
 * Lists monthly photo albums, binding each AlbumView to a row that shows its cover through the
 * supplied ImageLoader, its photo count, and a title built from year and month. Rows are reused
 * through a ViewHolder kept in the view's tag, so every bind overwrites all three views.
 */
package com.brisania.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.data.AlbumView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BabyAlbumAdapter extends BaseAdapter {
    private List<AlbumView> albumViews;
    private Context         context;
    private ImageLoader     imageLoader;
    
    public BabyAlbumAdapter(Context context, List<AlbumView> albumViews, ImageLoader imageLoader) {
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
    
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_baby_album, null);
            holder.ivAlbumCover = (ImageView) view.findViewById(R.id.iv_album_cover);
            holder.tvAlbumName = (TextView) view.findViewById(R.id.tv_album_name);
            holder.tvPhotoNum = (TextView) view.findViewById(R.id.tv_photo_num);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final AlbumView albumView = albumViews.get(position);
        // The empty-string prefix turns the numeric count into text, because an int passed to
        // setText would be read as a resource id.
        holder.tvPhotoNum.setText("" + albumView.getMonthlyNum());
        fixEmptyTips("" + albumView.getPhotoYear(), ""+albumView.getPhotoMonth(), holder.tvAlbumName);
        imageLoader.displayImage(albumView.getPhotoUrl(), holder.ivAlbumCover, BrisaniaApplication.getLocalOptions());

        return view;
    }

    /**
     * Builds the title as the year, the year character, the month padded to two digits and
     * enlarged 1.4 times, then the month character. Month 3 becomes 03, so the span over
     * characters 0 to 2 fits a single-digit month.
     */
    private void fixEmptyTips(String title, String time, TextView tvTitle) {
        // Cleared first because the TextView may come from a recycled row, and append would
        // otherwise add to its old title.
        tvTitle.setText("");

        tvTitle.append(title + "年");
        if(time.length() == 1){
            time = "0" + time;
        }
        SpannableString countSpan = new SpannableString(time);
        countSpan.setSpan(new RelativeSizeSpan(1.4f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.append(countSpan);
        tvTitle.append("月");
    }

    private static class ViewHolder {
        private ImageView ivAlbumCover;
        private TextView  tvAlbumName;
        private TextView tvPhotoNum;
    }
}
