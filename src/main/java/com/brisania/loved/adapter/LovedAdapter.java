/*
 * Feeds a list view with one row per AttentionBabyView, drawing each as a LovedItem that shows the
 * user's name, a message built from a string resource plus the record's memo, and a round photo
 * loaded through ImageLoader. Callers supply data through refresh, which swaps the backing list
 * and asks the view to redraw, and getCount, getItem and getView then read that list. Created rows
 * keep their child views in a ViewHolder stored as the row's tag, so each row's views are looked
 * up once. getView needs the context and image loader that only the two-argument constructor sets.
 */
package com.brisania.loved.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.data.AttentionBabyView;
import com.brisania.interfaces.OnLoveAttentionClickListener;
import com.brisania.loved.view.LovedItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LovedAdapter extends BrisaniaAdapter {

    Context mContext;
    ImageLoader imageLoader;
    private OnLoveAttentionClickListener onLoveAttentionClickListener;

    public void setOnLoveAttentionClickListener(
            OnLoveAttentionClickListener onLoveAttentionClickListener) {
        this.onLoveAttentionClickListener = onLoveAttentionClickListener;
    }

    public LovedAdapter(Context context) {
        super(context);
    }

    public LovedAdapter(Context context, ImageLoader imageLoader) {
        super(context);
        this.mContext = context;
        this.imageLoader = imageLoader;
        // uid is inherited from BrisaniaAdapter; it falls back to 0 when no "uid" preference is
        // stored.
        this.uid = PreferencesUtils.getLong(context, "uid", 0l);
    }

    /**
     * Null until refresh is first called; refresh keeps the caller's list reference itself, so
     * later edits to that list appear after the next notifyDataSetChanged.
     */
    private ArrayList<AttentionBabyView> mAttentionBabyViews;

    public List<AttentionBabyView> getmAttentionBabyViews() {
        return mAttentionBabyViews;
    }

    /**
     * Swapping the list and then notifying makes the view ask again for the count and every
     * visible row; passing null empties the view, since getCount then reports 0.
     */
    public void refresh(ArrayList<AttentionBabyView> datas) {
        this.mAttentionBabyViews = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reporting 0 for a null list keeps the view from requesting rows, which matters because
        // getItem and getView index the list with no null check.
        return mAttentionBabyViews != null ? mAttentionBabyViews.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAttentionBabyViews.get(position);
    }

    /**
     * Shared across calls: each getView overwrites it with the current row's holder, so its value
     * only matters inside that call.
     */
    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttentionBabyView data = mAttentionBabyViews.get(position);
        // No recycled row: build a new LovedItem and cache its name, message and photo views in
        // the tag; otherwise reuse the cached views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new LovedItem(mContext);
            holder.mWho = ((LovedItem) convertView).getmWho();
            holder.mMessage = ((LovedItem) convertView).getmMessage();
            holder.mCirclePhoto = ((LovedItem) convertView).getmCirclePhoto();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The photo URL joins the download path, the user's attachment id and a 150x150 suffix, so
        // id 42 ends in /download/42/150x150.
        imageLoader.displayImage(
                "http://www.appsite.example/commons/ucenter/attachment/download/"
                        + data.getUserAttachmentId() + "/150x150",
                holder.mCirclePhoto, BrisaniaApplication.getDefaultOptions());

        holder.mWho.setText(data.getUserName());
        // The text_attach_message string is joined straight to the memo with no separator; the
        // statement that follows blocks focus on the row's children so the row itself takes list
        // selection and clicks.
        holder.mMessage.setText(mContext.getString(R.string.text_attach_message)
                + data.getMemo());
        ((LovedItem) convertView)
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return convertView;
    }

    /**
     * getView fills only mWho, mMessage and mCirclePhoto; the adapter can write the private fields
     * because the class is nested in it.
     */
    public static class ViewHolder {
        protected String[] imageResouce;

        protected List<ImageView> imageViews;

        private RoundedImageView mCirclePhoto;
        private RoundedImageView mBabyCirclePhoto;
        private TextView mWho;
        private TextView mAvatar;
        private TextView mMessage;
        private TextView mAccept;
        private TextView mIgnore;
        private TextView mRecordNo;
        private TextView mPermission;
        public TextView mDiary;
        public ListView mCommListView;
        public BrisaniaPhotoItem mBrisaniaPhotoItem;
    }
}
