/*
 * Shows system messages as rows with an avatar, a title, plain-text content and an optional agree
 * button. The button's look comes from the message's getEnabled: null hides it, true shows "已同意"
 * ("agreed") on btn_agree_1, and false shows "同意" ("agree") on btn_agree_0. Tapping a
 * not-yet-enabled button calls getAgreeCare, which posts the message's attention id and the
 * current user's uid through BrisaniaVolley. On success it marks the message enabled and calls
 * notifyDataSetChanged, so the row redraws as agreed. Avatar and title taps open the sender's
 * homepage through the inherited mContext.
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
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.message.entities.AgreeEntity;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;
import org.springframework.http.HttpHeaders;

/**
 *Description：系统消息
 */
public class SystemMsgAdapter extends BrisaniaAdapter {
    private Context context;
    /**
     * Reset at the start of each getView call, so it holds only the row being bound.
     */
    private ViewHolder holder = null;
    private List<MessageView> messageList;
    private ImageLoader imageLoader;
    /**
     * Read once from preferences in the constructor. A value stored later is not seen by this
     * adapter.
     */
    private long uid;
    public HttpHeaders requestHeaders;
    protected int mHttpStatusCode;


    public SystemMsgAdapter(Context cx, List<MessageView> list, ImageLoader loader) {
        super(cx);
        this.context = cx;
        this.messageList  = list;
        this.imageLoader = loader;

        // Requires the constructor's Context, because the preference lookup happens before any row
        // is bound.
        uid = PreferencesUtils.getLong(this.context, "uid");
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        holder = null;
        // Only a fresh inflation looks up the child views. Recycled rows take the holder back from
        // their tag.
        if(view==null){
            holder =new ViewHolder();
            LayoutInflater inflater= LayoutInflater.from(context);
            view=inflater.inflate(R.layout.item_message_system, null);

            holder.ivAvatar = (RoundedImageView) view.findViewById(R.id.iv_avatar);
            holder.tvContent = (TextView) view.findViewById(R.id.ask_content_tv);
            holder.tvTitle = (TextView) view.findViewById(R.id.title_tv);
            holder.tvAgree = (TextView) view.findViewById(R.id.agree_tv);

            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        final MessageView message = messageList.get(position);
        imageLoader.displayImage("http://www.babyshare.example/commons/ucenter/attachment/download/"
                + message.getFromUserAttachmentId() + "/100x100", holder.ivAvatar,
                BrisaniaApplication.getDefaultOptions());

        // Content is set as plain text here, unlike the other message adapters, which parse it as
        // HTML.
        holder.tvContent.setText(message.getContent());
        holder.tvTitle.setText(message.getTitle());

        // Treats enabled as three states. A null value removes the button from the layout, so it
        // cannot be tapped.
        if(message.getEnabled() != null){
            holder.tvAgree.setVisibility(View.VISIBLE);
            if(message.getEnabled()){
                holder.tvAgree.setText("已同意");
                holder.tvAgree.setBackgroundResource(R.drawable.btn_agree_1);
            }else{
                holder.tvAgree.setText("同意");
                holder.tvAgree.setBackgroundResource(R.drawable.btn_agree_0);
            }
        } else{
            // GONE also resets a recycled row that showed a button for an earlier item.
            holder.tvAgree.setVisibility(View.GONE);
        }
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DoubleClickUtils.isFastDoubleClick()) {
                    return;
                }
                Intent bIntent=new Intent();
                // Reads the sender from the list at click time, using the position captured for
                // this bind.
                bIntent.putExtra("uid",messageList.get(position).getFromUserId());
                bIntent.setClass(mContext, BrisaniaHomepageActivity.class);
                mContext.startActivity(bIntent);
            }
        });
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DoubleClickUtils.isFastDoubleClick()) {
                    return;
                }
                Intent bIntent=new Intent();
                bIntent.putExtra("uid",messageList.get(position).getFromUserId());
                bIntent.setClass(mContext, BrisaniaHomepageActivity.class);
                mContext.startActivity(bIntent);
            }
        });

        holder.tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DoubleClickUtils.isFastDoubleClick()) {
                    return;
                }
                // A message that is already agreed sends no second request. This check relies on
                // the button only being visible when enabled is not null.
                if(message.getEnabled()){
                    return;
                }

                getAgreeCare(position,messageList.get(position).getAttentionId(),uid);
            }
        });
        return view;
    }
    /**
     * Builds an AgreeEntity from the attention id and uid and posts it. Only the message at
     * position is updated, once the server reports success.
     */
    private void getAgreeCare(final int position,long aid,long uid) {
        AgreeEntity agreeEntity = new AgreeEntity();
        agreeEntity.setAid(aid);
        agreeEntity.setUid(uid);

        String url = "http://www.babyshare.example/api/timeline/attention/accept";
        BrisaniaHttpPost httpPost=new BrisaniaHttpPost(url,agreeEntity,new Response.Listener<String>(){

            @Override
            public void onResponse(String s) {
                // Starts as true, so a response that fails to parse keeps it true and counts as
                // success. optBoolean returns false when "status" is missing or is not a boolean,
                // so a body of {} leads to the network toast.
                boolean has = true;
                try {
                    has = new JSONObject(s).optBoolean("status");
                }catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (has) {
                    // The stored position is used here to flip this message to enabled.
                    // notifyDataSetChanged then redraws it with the agreed label and background.
                    messageList.get(position).setEnabled(true);
                    notifyDataSetChanged();
                } else {
                    // A false status shows the same network toast as a transport failure.
                    PromptTool.showNetWorkToast(context, R.string.bad_network);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PromptTool.showNetWorkToast(context, R.string.bad_network);
            }
        });
        // Every accept request carries this same fixed tag.
        httpPost.setTag("getAgreeCare");
        // The request is queued and runs asynchronously. getAgreeCare returns before either
        // listener is called.
        BrisaniaVolley.addRequest(httpPost);
    }
    /**
     * Caches the four child views of a system-message row for reuse when the row is recycled.
     */
    private static class ViewHolder{
        private RoundedImageView ivAvatar;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvAgree;
    }
}
