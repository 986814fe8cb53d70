/*
 * Binds a list of MessageView records to rows built from BrisaniaMessage views. fresh swaps in a
 * new list and asks the list widget to redraw, and one version first sorts the list newest first.
 * getView either builds a new row and caches its child widgets in a ViewHolder kept as the row's
 * tag, or reuses the holder of a recycled row. Each bind fills in the time, sender, action and
 * diary text, loads the sender avatar through the inherited imageLoader, and adds the photo strip
 * back only for actions that carry photos. Tapping a photo opens the picture viewer at that photo,
 * and tapping the avatar opens the sender's homepage.
 */
package com.brisania.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.activity.PicDetailActivity;
import com.brisania.data.AllBabyView;
import com.brisania.data.MessageView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.message.other.MessageAction;
import com.brisania.message.view.BrisaniaMessage;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.xutils.DoubleClickUtils;
import com.makeramen.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter for message rows, each row a BrisaniaMessage view whose child widgets are cached in
 * a ViewHolder stored as the view's tag.
 */
public class AdapterMessageView extends BrisaniaAdapter {
    /**
     * Caches one row's child widgets so that a recycled row skips the chain of BrisaniaMessage
     * getter lookups. getView fills these fields once, when it builds the row.
     */
    public static class ViewHolder {
        /** mBabyCirclePhoto用於加載嬰兒的頭像 */
        private RoundedImageView mBabyCirclePhoto, mUserCirclePhoto;
        /** mRecordNo 寶寶記錄號 */
        private TextView mRecordNo;
        /** mAvatar 嬰兒暱稱 */
        private TextView mAvatar;
        /** mBirth 嬰兒出生日期 */
        private TextView mBirth;
        /** mPermission 寶寶狀態：公開、朋友可見、私有 */
        private TextView mPermission;
        /** mSayTime 操作記錄時間 */
        private TextView mSayTime;
        /** mWhoSay 誰評論了自己 */
        private TextView mWhoSay;
        /** mDiary 你的日誌正文 */
        public TextView mDiary;
        /** mMessage 一條消息裡所有的態勢 */
        public MessageAction mMessage;
        /** mBrisaniaPhotoItem 消息附帶的照片 */
        public BrisaniaPhotoItem mBrisaniaPhotoItem;
        
        List<LinearLayout> layouts;
        protected String[] imageResouce;
        protected List<ImageView> imageViews;
    }
    
    private Context mContext;
    /**
     * Backing list, which may be null; getCount then reports zero rows. Each fresh call replaces
     * the reference itself, so the adapter works on the caller's list object.
     */
    private List<MessageView> mMessageView;
    private AllBabyView mAllBabyView;
    /**
     * Renders each row's created date as two-digit month and day with the 月 and 日 markers, then
     * hour and minute, with no year.
     */
    private final SimpleDateFormat dateformat;
    private final SimpleDateFormat timeformat;
    private HashMap<String, String> mFamilyRoleNameHashMap;
    /**
     * Reassigned on every getView call to the holder of the row being bound at that moment.
     */
    ViewHolder holder;
    
    /**
     * Builds both date formatters once per adapter. Only this constructor stores the family
     * role-name map; the other two leave it null.
     */
    public AdapterMessageView(Context context, List<MessageView> list,
            AllBabyView mAllBabyView,
            HashMap<String, String> familyRoleNameHashMap) {
        super(context);
        mContext = context;
        mMessageView = list;
        dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
        this.mAllBabyView = mAllBabyView;
        this.mFamilyRoleNameHashMap = familyRoleNameHashMap;
    }
    
    /**
     * Sorts the caller's list in place, so the caller sees the new order too. It then redraws, and
     * getView reads rows by position from the sorted list.
     */
    public void fresh(Context context, List<MessageView> list, AllBabyView AllBabyView) {
        this.mContext = context;
        this.mMessageView = list;
        this.mAllBabyView = AllBabyView;
        // 按創建時間倒序排序
        Collections.sort(mMessageView, new Comparator<MessageView>() {

            @Override
            public int compare(MessageView lhs, MessageView rhs) {
                // Negating the ascending comparison puts newer messages first. When lhs was
                // created later, compareTo is positive, the negated result is negative, and lhs
                // sorts ahead of rhs.
                return -lhs.getCreatedDate().compareTo(rhs.getCreatedDate());
            }
        });
        notifyDataSetChanged();
    }
    
    /**
     * Replaces the list without sorting and keeps the current mAllBabyView, so rows appear in the
     * order the caller gave.
     */
    public void fresh(Context context, List<MessageView> list) {
        this.mContext = context;
        this.mMessageView = list;
        notifyDataSetChanged();
    }
    
    public AdapterMessageView(Context context, List<MessageView> list,
            AllBabyView AllBabyView) {
        super(context);
        mContext = context;
        mMessageView = list;
        dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
        mAllBabyView = AllBabyView;
    }
    
    public AdapterMessageView(Context context, List<MessageView> list) {
        super(context);
        mContext = context;
        mMessageView = list;
        dateformat = new SimpleDateFormat("MM月dd日 HH:mm");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
    }
    
    public Object getItem(int position) {
        return mMessageView.get(position);
    }
    
    /**
     * The position doubles as the id, so the id of a message changes whenever a fresh call
     * reorders or replaces the list.
     */
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list widget shows no rows instead of failing.
        return mMessageView == null ? 0 : mMessageView.size();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        // A null convertView means the list has no recycled row to offer. A new BrisaniaMessage is
        // then built and its widgets are looked up once; otherwise the holder saved in the tag is
        // reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new BrisaniaMessage(mContext);
            // 得到各个控件的对象
            holder.mBirth = ((BrisaniaMessage) convertView)
                    .getmBrisaniaMsgStartItem().getmBirth();
            holder.mSayTime = ((BrisaniaMessage) convertView)
                    .getmBrisaniaMsgStartItem().getmSayTime();
            holder.mMessage = ((BrisaniaMessage) convertView)
                    .getmBrisaniaMsgStartItem().getmMessage();
            holder.mWhoSay = ((BrisaniaMessage) convertView)
                    .getmBrisaniaMsgStartItem().getmWhoSay();
            holder.mMessage = ((BrisaniaMessage) convertView)
                    .getmBrisaniaMsgStartItem().getmMessage();
            holder.mBabyCirclePhoto = ((BrisaniaMessage) convertView)
                    .getmBrisaniaMsgStartItem().getmBabyCirclePhoto();
            holder.mUserCirclePhoto = ((BrisaniaMessage) convertView)
                    .getmBrisaniaMsgStartItem().getmUserCirclePhoto();
            holder.mBrisaniaPhotoItem = ((BrisaniaMessage) convertView)
                    .getmBrisaniaPhotoItem();
            holder.mDiary = ((BrisaniaMessage) convertView)
                    .getmBrisaniaDiaryItem().getmDiary();
            // 创建视图
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // 设置各个控件内容
        holder.mSayTime.setText(dateformat.format(mMessageView.get(position)
                .getCreatedDate()));
        
        holder.mWhoSay.setText(mMessageView.get(position).getFromUserName());
        
        holder.mMessage.setAction(mMessageView.get(position));
        
        // Reads the baby photo widget from the current row again on each bind, so the holder
        // always refers to this row's widget.
        holder.mBabyCirclePhoto = ((BrisaniaMessage) convertView)
                .getmBrisaniaMsgStartItem().getmBabyCirclePhoto();
        
        // 設置日記的內容，是否可見等信息
        String mDiaryText = mMessageView.get(position).getContent();
        // Content counts as absent when it is null, empty or the literal text null, and the diary
        // widget is then hidden. Because rows are recycled, visibility must be set in both
        // branches, or a row could keep the previous message's state.
        if (mDiaryText == null || mDiaryText.length() == 0
                        || mDiaryText.equals("null")) {
            holder.mDiary.setVisibility(View.GONE);
        } else {
            holder.mDiary.setText(mDiaryText);
            // Parses the HTML into plain text and passes that through HtmlFliterReverse. The
            // result overwrites the raw text set on the line above.
            holder.mDiary.setText(HtmlFliterReverse(Html.fromHtml(mDiaryText)
                    .toString()));
            holder.mDiary.setVisibility(View.VISIBLE);
        }
        
        holder.mMessage.setTag(position);
        
        // Requests the sender's avatar at 50x50 by attachment id, using the application's default
        // display options.
        imageLoader.displayImage("http://www.app-server.example/commons/ucenter/attachment/download/"
                + mMessageView.get(position).getFromUserAttachmentId()
                + "/50x50", holder.mUserCirclePhoto,
                BrisaniaApplication.getDefaultOptions());
        
        convertView.setTag(holder);
        
        ((BrisaniaMessage) convertView).removeView(holder.mBrisaniaPhotoItem);
        // 如果存在照片而後，添進View的容器裡
        switch (mMessageView.get(position).getAction()) {
        
            // Only these actions carry photos and add the photo item back when they have any. Any
            // other action leaves the row without one.
            case "school_notice":
            case "publish":
            case "favor":
                
                // 幾個需要插入照片的Action
                // Without pictures the item is left out, like any other action.
                if (mMessageView.get(position).getPictures() != null
                                && mMessageView.get(position).getPictures().length > 0) {
                    // 使UI裡執行添加
                    ((BrisaniaMessage) convertView)
                            .addView(holder.mBrisaniaPhotoItem);
                    holder.mBrisaniaPhotoItem.setImageResouce(mMessageView
                            .get(position).getPictures());
                    holder.mBrisaniaPhotoItem
                            .setOnItemChangedListener(new BrisaniaPhotoItem.OnItemChangedListener() {
                
                                @Override
                                public void onItemChanged(int index) {
                                    // 點擊圖片，打開大圖
                                    // index 表示圖片順序。
                                    ArrayList<String> pics = new ArrayList<String>();
                                    // Builds the full URL list from every picture id when the
                                    // photo is clicked, so that index selects the tapped picture
                                    // within the list. For example, three ids give three URLs, and
                                    // tapping the second photo passes index 1.
                                    for (int i = 0; i < mMessageView.get(
                                            position).getPictures().length; i++) {
                                        pics.add(
                                                "http://www.app-server.example/commons/attachment/download/"
                                                        + mMessageView
                                                                .get(position)
                                                                .getPictures()[i]);
                                    }
                                    // 啟動照片瀏覽器
                                    Intent intent = new Intent(mContext,
                                            PicDetailActivity.class);
                                    // PicDetailActivity gets the URL list under the key pics and
                                    // the start index under the key position.
                                    intent.putExtra("pics", pics);
                                    intent.putExtra("position", index);
                                    mContext.startActivity(intent);
                                }
                            });
                }
        
                break;
        
            default:
                break;
        }
        
        // The double-click guard drops a second quick tap, so only one homepage opens.
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when mContext is not an Activity.
        holder.mUserCirclePhoto.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", mMessageView.get(position)
                            .getFromUserId());
                    intent.setClass(mContext, BrisaniaHomepageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
        
        ((BrisaniaMessage) convertView)
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The row blocks descendant focus just above this line, so its clickable children don't
        // take focus away from the list item itself.
        return convertView;
    }
    
    private void ShowMsgDetail() {
        
    }
}
