/*
 * Feeds a list of MessagePreview items to list rows showing an avatar, a nickname, a formatted
 * time, an unread-count badge and a preview of the content. getView inflates the row layout only
 * when no recycled view is given and keeps the looked-up child views in a ViewHolder stored as the
 * row's tag. Every field is set on every bind, so recycled rows never keep an earlier item's
 * values. This adapter sets no click listeners.
 */
package com.brisania.message.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.message.entities.MessagePreview;
import com.brisania.xutils.DateDifferent;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *  消息预览的话题
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private ViewHolder holder = null;
    /**
     * Kept by reference; edits to this list appear after notifyDataSetChanged.
     */
    private List<MessagePreview> messagePreviews;
    private ImageLoader imageLoader;

    public MessageAdapter(Context cx, List<MessagePreview> list, ImageLoader imageloader){
        this.context = cx;
        this.messagePreviews = list;
        this.imageLoader = imageloader;
    }

    @Override
    public int getCount() {
        return messagePreviews.size();
    }

    @Override
    public Object getItem(int position) {
        return messagePreviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Cleared first, then filled either from a fresh inflation or from the recycled view's
        // tag.
        holder = null;
        if(view==null){
            holder=new ViewHolder();
            LayoutInflater inflater=LayoutInflater.from(context);
            view=inflater.inflate(R.layout.item_messgae_preview, null);
            holder.ivAvatar = (RoundedImageView)view.findViewById(R.id.iv_avatar);
            holder.tvMsgNum = (TextView) view.findViewById(R.id.tv_message_number);
            holder.tvMsgPreview = (TextView) view.findViewById(R.id.tv_message_preview);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        MessagePreview  preview = messagePreviews.get(position);
        if(preview.getCreatedDate() == null){
            holder.tvTime.setText("");
        }else{
            // Uses DateDifferent.dateFormat, whereas the per-message adapters use getTimeDiff. A
            // missing date shows as empty text.
            holder.tvTime.setText(DateDifferent.dateFormat(preview.getCreatedDate()));
        }

        // With an unread count of 3 the badge is shown with "3". A count of 0 or below hides it
        // and frees its space, which also clears a badge left on a recycled row.
        if(preview.getUnRead() > 0){
            holder.tvMsgNum.setVisibility(View.VISIBLE);
            // Appending "" turns the count into a string. Passing the int directly would make
            // setText treat it as a string resource id.
            holder.tvMsgNum.setText(preview.getUnRead() + "");
        }else{
            holder.tvMsgNum.setVisibility(View.GONE);
        }

        holder.tvName.setText(preview.getNickname());

        if(preview.getContent() != null){
            // The preview content is rendered as HTML, and a null value blanks the text so
            // recycled rows are cleared.
            holder.tvMsgPreview.setText(Html.fromHtml(preview.getContent()));
        }else{
            holder.tvMsgPreview.setText("");
        }
        // Text that does not fit is cut at the end and ends with an ellipsis.
        holder.tvMsgPreview.setEllipsize(TextUtils.TruncateAt.END);

        // Avatar is loaded from the preview's photo id with a fixed "/150x150" suffix.
        imageLoader.displayImage("http://www.babyshare.example/commons/ucenter/attachment/download/"+preview.getPhotoId()+"/150x150",
                holder.ivAvatar, BrisaniaApplication.getDefaultOptions());

        return view;
    }

    public static class ViewHolder{
        private RoundedImageView ivAvatar;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvMsgPreview;
        private TextView tvMsgNum;

    }

}
