/*
 * Backs a list view of attention records, one LovedAttentionItem row per AttentionBabyView, each
 * showing the user's name, a prefixed memo message and a round photo fetched through ImageLoader.
 * Data arrives through refresh, which replaces the held list and triggers a redraw, after which
 * getCount, getItem and getView all read from it. New rows store their child views in a ViewHolder
 * set as the row's tag, so recycled rows skip the lookups. getView relies on the context and image
 * loader that only the two-argument constructor assigns.
 */
package com.brisania.loved.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.data.AttentionBabyView;
import com.brisania.interfaces.OnLoveAttentionClickListener;
import com.brisania.loved.view.LovedAttentionItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LovedAttentionAdapter extends BrisaniaAdapter {

    Context mContext;
    ImageLoader imageLoader;
    private OnLoveAttentionClickListener onLoveAttentionClickListener;

    public void setOnLoveAttentionClickListener(
            OnLoveAttentionClickListener onLoveAttentionClickListener) {
        this.onLoveAttentionClickListener = onLoveAttentionClickListener;
    }

    public LovedAttentionAdapter(Context context) {
        super(context);
    }

    public LovedAttentionAdapter(Context context, ImageLoader imageLoader) {
        super(context);
        this.mContext = context;
        this.imageLoader = imageLoader;
        // uid is inherited from BrisaniaAdapter and is 0 when no "uid" preference is stored.
        this.uid = PreferencesUtils.getLong(context, "uid", 0l);
    }

    /**
     * Stays null until refresh runs; the adapter holds the caller's list reference, so edits to
     * that list show after the next notifyDataSetChanged.
     */
    private ArrayList<AttentionBabyView> mAttentionBabyViews;

    public List<AttentionBabyView> getmAttentionBabyViews() {
        return mAttentionBabyViews;
    }

    /**
     * Replacing the list and notifying makes the view re-query the count and rebind visible rows;
     * refresh(null) clears the view because getCount then returns 0.
     */
    public void refresh(ArrayList<AttentionBabyView> datas) {
        this.mAttentionBabyViews = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A count of 0 for a null list stops the view from asking for rows, which getItem and
        // getView need since they index the list unchecked.
        return mAttentionBabyViews != null ? mAttentionBabyViews.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAttentionBabyViews.get(position);
    }

    /**
     * Reassigned on every getView call to the current row's holder, so it only holds meaning
     * during that call.
     */
    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttentionBabyView data = mAttentionBabyViews.get(position);
        // Without a recycled row, a new LovedAttentionItem is built and its name, message and
        // photo views cached in the tag; a recycled row hands back its cached holder instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new LovedAttentionItem(mContext);
            holder.mWho = ((LovedAttentionItem) convertView).getmWho();
            holder.mMessage = ((LovedAttentionItem) convertView).getmMessage();
            holder.mCirclePhoto = ((LovedAttentionItem) convertView)
                    .getmCirclePhoto();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The photo address is the download path, then the user's attachment id, then a 150x150
        // suffix; attachment id 7 yields /download/7/150x150.
        imageLoader.displayImage(
                "http://www.appsite.example/commons/ucenter/attachment/download/"
                        + data.getUserAttachmentId() + "/150x150",
                holder.mCirclePhoto, BrisaniaApplication.getDefaultOptions());

        holder.mWho.setText(data.getUserName());
        // The message is the text_attach_message string followed directly by the memo.
        holder.mMessage.setText(mContext.getString(R.string.text_attach_message)
                + data.getMemo());
        ((LovedAttentionItem) convertView)
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Descendant focus is blocked just above so the row, not an inner view, receives selection
        // and clicks in the list.
        return convertView;
    }

    /**
     * Only mWho, mMessage and mCirclePhoto are set by getView; being nested in the adapter lets it
     * assign the private fields.
     */
    public static class ViewHolder {
        protected String[] imageResouce;

        protected List<ImageView> imageViews;
        List<LinearLayout> layouts;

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
