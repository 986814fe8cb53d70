/*
 * Binds a list of MessageView items to list rows that show the sender's avatar, a title, a
 * relative time, HTML-rendered content and up to three pictures. getView inflates the row layout
 * only when no recycled view is passed in, caches its child views in a ViewHolder stored as the
 * row's tag, and then refills every field, so no data from a previous item stays on screen.
 * Tapping the avatar or the title opens BrisaniaHomepageActivity with the sender id under "uid".
 * Tapping a picture opens PicDetailActivity with the whole picture list and the tapped index.
 */
package com.brisania.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.activity.PicDetailActivity;
import com.brisania.data.MessageView;
import com.brisania.view.ImageViewGroup;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *Description：机构消息
 */
public class InstitutionMsgAdapter extends BaseAdapter {
    private Context context;
    /**
     * Reassigned at the start of every getView call, so it only refers to the row being bound at
     * that moment. None of the click listeners read it.
     */
    private ViewHolder holder = null;
    private List<MessageView> messageList;
    private ImageLoader imageLoader;

    /**
     * The list is stored by reference. Later changes to it reach the screen once the list widget
     * redraws or notifyDataSetChanged is called.
     */
    public InstitutionMsgAdapter(Context cx, List<MessageView> list, ImageLoader loader){
        this.context = cx;
        this.messageList  = list;
        this.imageLoader = loader;

    }


    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id stops matching its item when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        holder = null;
        if(view==null){
            holder = new ViewHolder();
            LayoutInflater inflater= LayoutInflater.from(context);

            // No parent is passed, so the layout parameters on the XML root are not applied to the
            // inflated row.
            view=inflater.inflate(R.layout.item_message_institution, null);

            holder.ivAvatar = (RoundedImageView) view.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) view.findViewById(R.id.name_tv);
            holder.tvTime = (TextView) view.findViewById(R.id.publishtime_tv);
            holder.tvDevice = (TextView) view.findViewById(R.id.fromwhere_tv);
            holder.tvContent = (TextView) view.findViewById(R.id.content_tv);
            holder.photoItem = (ImageViewGroup) view.findViewById(R.id.photo);

            // Storing the holder as the tag lets a recycled row skip the findViewById lookups
            // below.
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        // Declared final so the listeners below can capture it. Because the listeners are set
        // again on every bind, a recycled row's clicks always act on the item it currently shows.
        final MessageView message = messageList.get(position);
        // The avatar address is the attachment id with a fixed "/100x100" suffix, loaded with the
        // application's default display options.
        imageLoader.displayImage("http://www.babyshare.example/commons/ucenter/attachment/download/"
                + message.getFromUserAttachmentId() + "/100x100", holder.ivAvatar,
                BrisaniaApplication.getDefaultOptions());

        holder.tvName.setText(message.getTitle());

        // A recycled row must be cleared explicitly, so a missing date sets an empty string rather
        // than leaving the previous item's time.
        if(message.getCreatedDate() == null){
            holder.tvTime.setText("");
        }else{
            holder.tvTime.setText(DateDifferent.getTimeDiff(message.getCreatedDate()));
        }

        if(message.getContent() == null){
            holder.tvContent.setText("");
        }else{
            // Content is parsed as HTML, so markup in it shows as styled text rather than as raw
            // tags.
            holder.tvContent.setText(Html.fromHtml(message.getContent()));
        }

        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a click that comes too soon after the previous one, so a double tap does
                // not open the homepage twice.
                if (DoubleClickUtils.isFastDoubleClick()) {
                    return;
                }
                Intent bIntent=new Intent();
                bIntent.putExtra("uid",message.getFromUserId());
                bIntent.setClass(context, BrisaniaHomepageActivity.class);
                context.startActivity(bIntent);
            }
        });

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DoubleClickUtils.isFastDoubleClick()) {
                    return;
                }
                Intent bIntent=new Intent();
                bIntent.putExtra("uid",message.getFromUserId());
                bIntent.setClass(context, BrisaniaHomepageActivity.class);
                context.startActivity(bIntent);
            }
        });

        // At most three pictures are shown in the row. The full list is still what
        // PicDetailActivity receives.
        holder.photoItem.setMaxSize(3);
        holder.photoItem.setImages(message.getPictureUrls(), true);
        holder.photoItem.setOnItemClickListener(new ImageViewGroup.OnItemClickListener() {
            @Override
            public void onItemListener(int position) {
                Intent intent = new Intent(context, PicDetailActivity.class);
                intent.putExtra("pics", message.getPictureUrls());
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
        return view;
    }
    /**
     * Holds the row's child views, looked up once per inflated layout and reused on every later
     * bind.
     */
    public static class ViewHolder{
        private RoundedImageView ivAvatar;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvDevice;
        private TextView tvContent;
        private ImageViewGroup photoItem;
    }
}
