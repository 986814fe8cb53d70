/*
 * Adapts a list of comments to item_diary_detail rows in list order, with no nested replies. Each
 * row shows a time text from DateDifferent.dateFormat, the author name, and the comment body from
 * BrisaniaHelper.getHtmlText. When the comment names a user it answers, the body is prefixed by
 * 回复, that name in the top-bar colour and a full-width colon. Only row 0 shows the comment icon.
 * The avatar is loaded from the attachment download URL and opens the author's homepage when
 * tapped.
 */
package com.brisania.diarydetail.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.data.AllBabyView;
import com.brisania.data.DiaryCommentView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class DiaryCommentAdapter extends BrisaniaAdapter {

    private Context mContext;

    /**
     * Shared across getView calls and reset on each one.
     */
    ViewHolder holder;

    private List<DiaryCommentView> mDiaryCommentView;

    private AllBabyView mAllBabyView;

    public void fresh(Context context,
            List<DiaryCommentView> diaryCommentViewli, AllBabyView allBabyView) {
        mContext = context;
        mDiaryCommentView = diaryCommentViewli;
        mAllBabyView = allBabyView;
        notifyDataSetChanged();
    }

    /**
     * Leaves mAllBabyView as set by an earlier three-argument call.
     */
    public void fresh(Context context,
            List<DiaryCommentView> diaryCommentViewli) {
        mContext = context;
        mDiaryCommentView = diaryCommentViewli;
        notifyDataSetChanged();
    }

    public DiaryCommentAdapter(Context context,
            List<DiaryCommentView> diaryCommentViewli) {
        super(context);
        mContext = context;
        mDiaryCommentView = diaryCommentViewli;
        dateformat = new SimpleDateFormat("MM月dd日");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
    }

    @Override
    public Object getItem(int position) {
        return mDiaryCommentView.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mDiaryCommentView == null ? 0 : mDiaryCommentView.size();
    }

    /**
     * position is final because the avatar click listener created below reads it after getView
     * returns.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        // Views are looked up only when a row is inflated; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_diary_detail, null);
            holder.mSayTime = (TextView) convertView.findViewById(R.id.time_tv);
            holder.mWhoSay = (TextView) convertView.findViewById(R.id.name_tv);
            holder.mMessage = (TextView) convertView
                    .findViewById(R.id.comment_detail_tv);
            holder.mUserCirclePhoto = (RoundedImageView) convertView
                    .findViewById(R.id.iv_avatar);
            holder.commentIcon = (ImageView) convertView
                    .findViewById(R.id.comment_icon_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DiaryCommentView diaryCommentView = mDiaryCommentView.get(position);
        holder.mSayTime.setText(DateDifferent.dateFormat(diaryCommentView
                .getCreatedDate()));
        holder.mWhoSay.setText(diaryCommentView.getUserName());
        // A null or empty toUserName means a direct comment, shown as plain body text; otherwise
        // fixComment builds the reply form.
        if (diaryCommentView.getToUserName() != null
                && diaryCommentView.getToUserName().length() > 0) {
            fixComment(diaryCommentView.getToUserName(),
                    BrisaniaHelper.getHtmlText(diaryCommentView
                            .getCommentContent()), holder.mMessage);
        } else {
            holder.mMessage.setText(BrisaniaHelper.getHtmlText(diaryCommentView
                    .getCommentContent()));
        }
        // Only the first item shows the comment icon
        if (position == 0) {
            holder.commentIcon.setVisibility(View.VISIBLE);
        } else {
            // The explicit else is needed because a recycled row may have been row 0 before;
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            holder.commentIcon.setVisibility(View.INVISIBLE);

        }
        // Same avatar URL pattern as the other comment adapters: download path, the author's
        // attachment id, then 100x100.
        imageLoader.displayImage(new StringBuilder("http://www.diaryapp.example/")
                .append("commons/ucenter/attachment/download/")
                .append(mDiaryCommentView.get(position).getUserAttachmentId())
                .append("/").append("100x100").toString(),
                holder.mUserCirclePhoto);

        // Set again on each bind, so a recycled row opens the profile of its current comment's
        // user.
        holder.mUserCirclePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    final Intent intent = new Intent();
                    intent.putExtra("uid", mDiaryCommentView.get(position)
                            .getUserId());
                    intent.setClass(mContext, BrisaniaHomepageActivity.class);
                    mContext.startActivity(intent);
                }

            }
        });

        return convertView;
    }

    /**
     * Clears the TextView first, because recycled rows still hold their previous text and the
     * later calls only append. Example: toUserName "abc" and content "hi" give 回复abc：hi, with the
     * colour span covering characters 0 to 3 of the name. EXCLUSIVE_EXCLUSIVE keeps the colour
     * from spreading to text inserted at the span's edges.
     */
    private void fixComment(String toUserName, String commentContent,
            TextView tvMessage) {
        tvMessage.setText("");
        tvMessage.append("回复");
        SpannableString nameSpan = new SpannableString(toUserName);
        nameSpan.setSpan(new ForegroundColorSpan(mContext.getResources()
                .getColor(R.color.top_bar_bg)), 0, toUserName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMessage.append(nameSpan);
        tvMessage.append("：");
        tvMessage.append(commentContent);
    }

    /**
     * getView fills only commentIcon, mUserCirclePhoto, mSayTime, mWhoSay and mMessage.
     */
    private static class ViewHolder {

        private ImageView commentIcon;
        private RoundedImageView mUserCirclePhoto;

        private TextView mSayTime;

        private TextView mWhoSay;

        private TextView mMessage;

        public ListView mCommListView;

        public TextView mDiary;

        protected String[] imageResouce; // 资源id数组

        protected List<ImageView> imageViews;
    }

}
