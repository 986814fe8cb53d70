/*
 * Binds a list of MessageView items to rows showing an avatar, a title, a relative time, HTML
 * content and up to three pictures. Its flow matches the other per-message adapters: each inflated
 * row keeps a ViewHolder in its tag, and every bind refills the fields and sets the listeners
 * again. Avatar and title taps open BrisaniaHomepageActivity for the sender, and picture taps open
 * PicDetailActivity at the tapped index. fresh lets the caller swap in a new list and redraw.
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
 *Description：其他消息适配器
 */
public class OtherMsgAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared field, but reset at the start of each getView call, so it only ever holds the row
     * currently being bound.
     */
    private ViewHolder holder = null;
    private List<MessageView> messageList;
    private ImageLoader imageLoader;

    public OtherMsgAdapter(Context cx, List<MessageView> list, ImageLoader loader){
        this.context = cx;
        this.messageList  = list;
        this.imageLoader = loader;


    }

    /**
     * Replaces the backing list and redraws. A null argument is ignored, so the rows already shown
     * stay.
     */
    public void fresh(List<MessageView> messageList) {
        if(messageList != null) {
            // After this, the list given to the constructor is no longer read. Later changes must
            // go to the list passed here.
            this.messageList = messageList;
            notifyDataSetChanged();
        }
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
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        holder = null;
        if(view==null){
            holder = new ViewHolder();
            LayoutInflater inflater= LayoutInflater.from(context);
            // Inflated without a parent, so the root layout parameters in the XML are not applied.
            view=inflater.inflate(R.layout.item_message_other, null);

            holder.ivAvatar = (RoundedImageView)view.findViewById(R.id.iv_other_avatar);
            holder.tvTitle = (TextView) view.findViewById(R.id.title_tv);
            holder.tvTime = (TextView) view.findViewById(R.id.publishtime_tv);
            holder.tvContent = (TextView) view.findViewById(R.id.content_tv);
            holder.photoItem = (ImageViewGroup) view.findViewById(R.id.photo);

            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        // Final so the anonymous listeners capture this row's current item. Binding again replaces
        // them, so stale captures are not kept on recycled rows.
        final MessageView message = messageList.get(position);
        // The avatar address is the sender's attachment id followed by a fixed "/100x100" suffix.
        imageLoader.displayImage("http://www.babyshare.example/commons/ucenter/attachment/download/"+message.getFromUserAttachmentId()+"/100x100",
                holder.ivAvatar,BrisaniaApplication.getDefaultOptions());

        holder.tvTitle.setText(message.getTitle());

        // A missing date or content must set empty text. Otherwise a recycled row would keep the
        // earlier item's values.
        if(message.getCreatedDate() == null){
            holder.tvTime.setText("");
        }else{
            holder.tvTime.setText(DateDifferent.getTimeDiff(message.getCreatedDate()));
        }

        if(message.getContent() == null){
            holder.tvContent.setText("");
        }else{
            // Content is parsed as HTML, so tags in it are rendered rather than shown literally.
            holder.tvContent.setText(Html.fromHtml(message.getContent()));
        }
        // Limits the picture group to three images, while the tapped index still refers to the
        // full picture list.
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

        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a click that quickly follows another, so one double tap starts only one
                // activity.
                if (DoubleClickUtils.isFastDoubleClick()) {
                    return;
                }
                Intent bIntent=new Intent();
                bIntent.putExtra("uid",message.getFromUserId());
                bIntent.setClass(context, BrisaniaHomepageActivity.class);
                context.startActivity(bIntent);
            }
        });

        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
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
        return view;
    }

    /**
     * Caches the row's child views so that binding does not repeat findViewById calls.
     */
    public static class ViewHolder{
        private RoundedImageView ivAvatar;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvContent;
        private ImageViewGroup photoItem;
    }
}
