/*
 * Shows friend messages in a list, one inflated item_message_friend row each, with a
 * DiaryViewHolder cached in the row's tag. fresh swaps in a new non-null list and redraws. getView
 * binds the sender avatar, name, relative time, HTML content and at most three pictures. Tapping a
 * picture opens PicDetailActivity at that picture, and tapping the avatar or the name opens the
 * sender's homepage, with both guarded against fast double taps.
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

public class FriendMsgAdapter extends BaseAdapter {
    
    private Context context;
    
    /**
     * Must be non-null, because getCount calls size on it directly. fresh ignores a null
     * replacement, so the field keeps its last list.
     */
    private List<MessageView> messageList;
    
    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    private DiaryViewHolder diaryViewHolder;
    
    private ImageLoader imageLoader;
    final int TYPE_1 = 0;

    public FriendMsgAdapter(Context ctx, List<MessageView> list,ImageLoader mImageLoader){
        context = ctx;
        messageList = list;
	imageLoader = mImageLoader;
    }
    
    public void fresh(List<MessageView> mDiaryItems){
        if(mDiaryItems != null){
            this.messageList = mDiaryItems;
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return messageList.size();
    }
    
    @Override
    public Object getItem(int i) {
        return messageList.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Every row reports type 0, which matches the single view type that BaseAdapter's
     * getViewTypeCount gives, so any recycled row fits any position.
     */
    @Override
    public int getItemViewType(int position) {
        if (messageList.get(position).getAction().equals("publish")) {
        }
        return 0;
    }
    
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }
    
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        diaryViewHolder = null;
        // The message is captured as final, so the click listeners below act on the message bound
        // here.
        final MessageView message = messageList.get(position);
        // Rows are inflated with no parent. A recycled row reuses the holder saved in its tag.
        if (view == null) {
            diaryViewHolder = new DiaryViewHolder();
            // 初始化View显示内容
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_message_friend, null);
            diaryViewHolder.ivAvatar = (RoundedImageView) view
                    .findViewById(R.id.iv_friend_avatar);
            diaryViewHolder.tvName = (TextView) view
                    .findViewById(R.id.name_tv);
            diaryViewHolder.tvTime = (TextView) view
                    .findViewById(R.id.publishtime_tv);
            diaryViewHolder.tvContent = (TextView) view
                    .findViewById(R.id.content_tv);
            diaryViewHolder.photoItem = (ImageViewGroup) view
                    .findViewById(R.id.photo);
            
            view.setTag(diaryViewHolder);
        } else {
            diaryViewHolder = (DiaryViewHolder) view.getTag();
        }

        // Requests the avatar at 100x100 by the sender's attachment id.
        imageLoader.displayImage("http://www.app-server.example/commons/ucenter/attachment/download/"
                + message.getFromUserAttachmentId()
                + "/100x100", diaryViewHolder.ivAvatar,
                BrisaniaApplication.getDefaultOptions());
        diaryViewHolder.tvName.setText(message.getFromUserName());
        // A null date or null content clears the text, so a recycled row doesn't keep the previous
        // message's values. Content is rendered from HTML.
        if(message.getCreatedDate() == null){
        	diaryViewHolder.tvTime.setText("");
        }else{
        	diaryViewHolder.tvTime.setText(DateDifferent.getTimeDiff(message.getCreatedDate()));
        }
        if(message.getContent() == null){
        	diaryViewHolder.tvContent.setText("");
        }else{
        	diaryViewHolder.tvContent.setText(Html.fromHtml(message.getContent()));
        }
        // Caps the group at three images. The same picture URL list is passed to PicDetailActivity
        // together with the tapped index.
        diaryViewHolder.photoItem.setMaxSize(3);
        diaryViewHolder.photoItem.setImages(message.getPictureUrls(), true);
        diaryViewHolder.photoItem
                .setOnItemClickListener(new ImageViewGroup.OnItemClickListener() {
            
                    @Override
                    public void onItemListener(int index) {
                        Intent intent = new Intent(context,
                                PicDetailActivity.class);
                        intent.putExtra("pics", message.getPictureUrls());
                        intent.putExtra("position", index);
                        context.startActivity(intent);
                    }
                });
        // Avatar and name both open the sender's homepage with the sender id under uid. No
        // new-task flag is set here, unlike AdapterMessageView.
        diaryViewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", message.getFromUserId());
                    intent.setClass(context, BrisaniaHomepageActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        diaryViewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", message.getFromUserId());
                    intent.setClass(context, BrisaniaHomepageActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        
        return view;
    }
    

    
    /**
     * Widgets of one friend-message row, looked up once when the row is inflated.
     */
    public static class DiaryViewHolder {
        private RoundedImageView ivAvatar;
        
        private TextView tvName;
        
        private TextView tvTime;
        
        private TextView tvContent;
        
        private ImageViewGroup photoItem;
    }

    
}
