/*
 * Lists gift messages, each shown as an inflated item_message_give row with the sender avatar,
 * title, relative time, gift text, a quoted diary excerpt, a thanks button and a wallet link. The
 * thanks button follows the message's enabled flag: true gives the thanked style and label, while
 * false or null gives the plain one. Tapping thanks calls getThanks, which posts a reward request
 * through BrisaniaVolley unless the message is already thanked. On a success status the request
 * sets the flag and redraws, and that switches the button. The wallet link opens MyWalletActivity,
 * and the avatar or the title opens the sender's homepage.
 */
package com.brisania.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.data.MessageView;
import com.brisania.give.activity.MyWalletActivity;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.message.entities.AgreeEntity;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class GiveMsgAdapter extends BrisaniaAdapter {
    
    private Context context;
    /**
     * Must be non-null, because getCount calls size on it directly. fresh ignores a null
     * replacement.
     */
    private List<MessageView> messageList;
    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    private ViewHolder holder;
    private ImageLoader imageLoader;
    
    public GiveMsgAdapter(Context ctx, List<MessageView> list,ImageLoader mImageLoader){
        super(ctx);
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

    
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        holder = null;
        // A null view means the list has no recycled row, so a row is inflated and its widgets are
        // looked up once; otherwise the holder in the tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            // 初始化View显示内容
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_message_give, null);
            holder.ivAvatar = (RoundedImageView) view
                    .findViewById(R.id.iv_avatar);
            holder.tvTitle = (TextView) view.findViewById(R.id.name_tv);
            holder.tvTime = (TextView) view
                    .findViewById(R.id.time_tv);
            holder.tvContent = (TextView) view
                    .findViewById(R.id.give_blog_tv);
            holder.tvDetail = (TextView) view
                    .findViewById(R.id.blog_bref_tv);
            holder.tvThanks = (TextView) view
                      .findViewById(R.id.thanks_tv);
            holder.tvWallet = (TextView) view
                    .findViewById(R.id.wallet_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MessageView message = messageList.get(position);
        // Requests the avatar at 100x100 by the sender's attachment id.
        imageLoader.displayImage("http://www.app-server.example/commons/ucenter/attachment/download/"
                + message.getFromUserAttachmentId()
                + "/100x100", holder.ivAvatar,
                BrisaniaApplication.getDefaultOptions());
        if(message.getTitle()!= null){
        	holder.tvTitle.setText(message.getTitle());
        }
        // A null date or null content clears the text instead of leaving the recycled row's old
        // value.
        if(message.getCreatedDate() == null){
        	holder.tvTime.setText("");
        }else{
        	holder.tvTime.setText(DateDifferent.getTimeDiff(message.getCreatedDate()));
        }
        if(message.getContent()== null){
        	holder.tvContent.setText("");
        }else{
        	holder.tvContent.setText(message.getContent());
        }
        // The diary excerpt is wrapped in double quotes, so an excerpt abc shows as "abc".
        if(message.getDiaryContent() !=null){
        	holder.tvDetail.setText("\"" + message.getDiaryContent() + "\"");
        }
        // Writes the default labels first. The branches below then overwrite the thanks label and
        // style to match the message's state.
        holder.tvThanks.setText("答谢");
        holder.tvWallet.setText("查看钱包");
        // Enabled true means the message was already thanked, shown as btn_thx_1 with grey text
        // and 已答谢. False and null both give btn_thx_0 with top_bar_bg text and 答谢.
        if (message.getEnabled() != null) {
            if (message.getEnabled()) {
                holder.tvThanks.setBackgroundResource(R.drawable.btn_thx_1);
                holder.tvThanks.setTextColor(context.getResources().getColor(
                        R.color.rgb_102_102_102));
                holder.tvThanks.setText("已答谢");
            } else {
                holder.tvThanks.setBackgroundResource(R.drawable.btn_thx_0);
                holder.tvThanks.setTextColor(context.getResources().getColor(
                        R.color.top_bar_bg));
                holder.tvThanks.setText("答谢");
            }
        } else {
            holder.tvThanks.setBackgroundResource(R.drawable.btn_thx_0);
            holder.tvThanks.setTextColor(context.getResources().getColor(
                    R.color.top_bar_bg));
            holder.tvThanks.setText("答谢");
        }
        
            holder.tvWallet.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if(!DoubleClickUtils.isFastDoubleClick()){
                        Intent intent = new Intent(context, MyWalletActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        // Passes the row position and the message id. getThanks reads the message at that position
        // again to decide whether to send.
        holder.tvThanks.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	if(!DoubleClickUtils.isFastDoubleClick()){
            		getThanks(position,messageList.get(position).getId());
            	}
            }
        });
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            	if(!DoubleClickUtils.isFastDoubleClick()){
            		Intent intent = new Intent();
            		intent.putExtra("uid", messageList.get(position).getFromUserId());
            		// Uses mContext from BrisaniaAdapter, not this class's context field.
            		intent.setClass(mContext,BrisaniaHomepageActivity.class);
            		mContext.startActivity(intent);
            	}
            }
        });
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            	if(!DoubleClickUtils.isFastDoubleClick()){
            		Intent intent = new Intent();
            		intent.putExtra("uid", messageList.get(position).getFromUserId());
            		intent.setClass(mContext,BrisaniaHomepageActivity.class);
            		mContext.startActivity(intent);
            	}
            }
        });
        return view;
    }
    

    
    /**
     * Widgets of one gift row, looked up once when the row is inflated.
     */
    public static class ViewHolder {
        private RoundedImageView ivAvatar;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvContent;
        private TextView tvDetail;
        private TextView tvThanks;
        private TextView tvWallet;
    }
    
    /**
     * Sends the reward request only when the message at position is not yet thanked, meaning
     * enabled is null or false; for a thanked message the call does nothing. mId is wrapped in an
     * AgreeEntity and handed to BrisaniaHttpPost.
     */
    public void getThanks(final int position,final long mId) {
        AgreeEntity agree =new AgreeEntity();
        agree.setmId(mId);
        if (messageList.get(position).getEnabled() == null
                        || !messageList.get(position).getEnabled()) {
        	final MessageView thanked = messageList.get(position);
        	String url = "http://www.app-server.example/api/message/reply/reward";
        	BrisaniaHttpPost post = new BrisaniaHttpPost(url,agree, new Response.Listener<String>(){

				@Override
				public void onResponse(String arg0) {
		            // status starts as true, so a reply that is not valid JSON counts as success
		            // once the stack trace is printed. A JSON object with no status field gives
		            // false from optBoolean.
		            boolean status = true;
		            try {
		                JSONObject obj = new JSONObject(arg0);
		                status = obj.optBoolean("status");
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            if (status) {
		                // Marks the message thanked in place and redraws, which switches the
		                // button to its thanked style. The message is the one captured when the
		                // request was sent.
		                thanked.setEnabled(true);
		                notifyDataSetChanged();
		            } else {
		                // A false status shows the settings-failed toast, while a transport
		                // failure in the error listener shows the bad-network toast.
		                PromptTool.showNetWorkToast(context,
		                        R.string.prompt_toast_photo_settingFailed);
		            }
				}
        		
        	},new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	PromptTool.showNetWorkToast(context, R.string.bad_network);
                }
            });
        	// Queues the request and returns at once. The listeners run when the reply arrives, so
        	// the button style changes only after that.
        	BrisaniaVolley.addRequest(post);
        }
    }
}
