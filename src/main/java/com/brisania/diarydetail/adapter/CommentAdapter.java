/*
 * Adapts a list of comments to BrisaniaCommItem rows and draws the last comment first. Each bound
 * row shows the date, the author followed by " : " and the comment text, and loads the author's
 * avatar. It also nests a new CommentAdapter over that comment's replies inside the row's own
 * list, so replies of replies are drawn the same way. Before the avatar loads, each reply is given
 * its parent comment's id. The fresh methods swap in a new list and redraw; a null list counts as
 * empty.
 */
package com.brisania.diarydetail.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.activity.BrisaniaHomepageActivity;
import com.brisania.common.DebugConfig;
import com.brisania.data.AllBabyView;
import com.brisania.data.DiaryCommentView;
import com.brisania.diarydetail.view.BrisaniaCommItem;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.xutils.DoubleClickUtils;
import com.makeramen.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends BrisaniaAdapter {

    private Context  mContext;

    /**
     * Reused by every getView call; it is cleared, then filled either from a new item or from a
     * recycled view's tag.
     */
    ViewHolder       holder;

    private List<DiaryCommentView> mDiaryCommentView;

    private AllBabyView mAllBabyView;

    public void fresh(Context context, List<DiaryCommentView> diaryCommentViewli,
            AllBabyView allBabyView) {
        mContext = context;
        mDiaryCommentView = diaryCommentViewli;
        mAllBabyView = allBabyView;
        notifyDataSetChanged();
    }

    /**
     * Unlike the three-argument form, this leaves mAllBabyView as it was.
     */
    public void fresh(Context context, List<DiaryCommentView> diaryCommentViewli) {
        mContext = context;
        mDiaryCommentView = diaryCommentViewli;
        notifyDataSetChanged();
    }

    /**
     * dateformat gives month and day, e.g. 03月15日, and getView uses it for the comment time.
     */
    public CommentAdapter(Context context, List<DiaryCommentView> diaryCommentViewli) {
        super(context);
        mContext = context;
        mDiaryCommentView = diaryCommentViewli;
        dateformat = new SimpleDateFormat("MM月dd日");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
    }

    /**
     * Looks up by list index, without the reversal that getView applies to positions.
     */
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
     * Row positions are mirrored into list indexes: with 5 comments, row 0 shows index 4 and row 4
     * shows index 0. A ListView asks for rows only while getCount is above zero, so the modulo is
     * not reached with a zero count.
     */
    @Override
    public View getView(int positions, View convertView, ViewGroup parent) {

        // Items are shown in reverse order
        int position = getCount() - 1 - positions % getCount();

        holder = null;
        // A new row builds a BrisaniaCommItem and caches its child views in a holder set as the
        // view's tag; a recycled row takes the holder back from its tag instead of fetching the
        // views again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new BrisaniaCommItem(mContext);
            holder.mBirth = ((BrisaniaCommItem) convertView).getmBirth();
            holder.mSayTime = ((BrisaniaCommItem) convertView).getmSayTime();
            holder.mWhoSay = ((BrisaniaCommItem) convertView).getmWhoSay();
            holder.mMessage = ((BrisaniaCommItem) convertView).getmMessage();
            holder.mRecordNo = ((BrisaniaCommItem) convertView).getmRecordNo();
            holder.mBabyCirclePhoto = ((BrisaniaCommItem) convertView)
                    .getmBabyCirclePhoto();
            holder.mUserCirclePhoto = ((BrisaniaCommItem) convertView)
                    .getmUserCirclePhoto();
            holder.mCommListView = ((BrisaniaCommItem) convertView)
                    .getmCommListView();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (DebugConfig.debug) {
            Log.v("QiLog",
                    "com.brisania.diaryDetail.adapter.CommentAdapter.getView ~~~ "
                            + mDiaryCommentView.get(position).getUserName());
        }

        holder.mSayTime.setText(dateformat.format(mDiaryCommentView.get(position)
                .getCreatedDate()));
        holder.mWhoSay
                .setText(mDiaryCommentView.get(position).getUserName() + " : ");
        // The stored content is parsed as HTML and reduced to plain text before the inherited
        // HtmlFliterReverse runs on it.
        holder.mMessage.setText(HtmlFliterReverse(
                Html.fromHtml(
                        mDiaryCommentView.get(position).getCommentContent()).toString()));

        // A new nested adapter is made on every bind, over this comment's replies; a null or empty
        // reply list gives it a count of zero, which ends the nesting.
        holder.mCommListView.setAdapter(new CommentAdapter(mContext,
                mDiaryCommentView.get(position).getDiaryComments()));

        // Each reply is given its parent comment's id through setId; the guard skips comments that
        // have no replies.
        if (mDiaryCommentView.get(position).getDiaryComments() != null
                && mDiaryCommentView.get(position).getDiaryComments().size() != 0) {
            int i;
            int size = mDiaryCommentView.get(position).getDiaryComments().size();
            for (i = 0; i < size; i++) {
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "BrisaniaDiaryDetailFragment$DyCommentAdapter.getView ~~~ i="
                                    + i);
                }

                mDiaryCommentView.get(position).getDiaryComments().get(i)
                        .setId(mDiaryCommentView.get(position).getId());

            }
        }

        // 头像
        imageLoader.displayImage(new StringBuilder("http://www.diaryapp.example/")
                .append("commons/ucenter/attachment/download/")
                .append(mDiaryCommentView.get(position).getUserAttachmentId())
                .append("/").append("100x100").toString(),
                holder.mUserCirclePhoto);

        // The listener is replaced on every bind, so a recycled row opens the profile of the
        // comment it shows now; the uid extra carries that comment's user id to
        // BrisaniaHomepageActivity.
        holder.mUserCirclePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DoubleClickUtils.isFastDoubleClick()) {
                    final Intent intent = new Intent();
                    intent.putExtra("uid", mDiaryCommentView.get(position)
                            .getUserId());
                    if (DebugConfig.debug) {
                        Log.v("QiLog",
                                "com.brisania.diaryDetail.adapter.CommentAdapter.onClick ~~~ "
                                        + getJson(mDiaryCommentView.get(position)));
                    }
                    intent.setClass(mContext, BrisaniaHomepageActivity.class);
                    mContext.startActivity(intent);
                }

            }
        });

        return convertView;
    }

    /**
     * Filled once per item view from the BrisaniaCommItem getters and kept as that view's tag.
     */
    public static class ViewHolder {
        private RoundedImageView mUserCirclePhoto;

        private TextView mSayTime;

        private TextView mWhoSay;

        private TextView mMessage;

        private TextView mRecordNo;

        private RoundedImageView mBabyCirclePhoto;

        private TextView mBirth;

        private TextView mPermission;

        private TextView mAvatar;

        /**
         * List inside the row that receives the nested adapter for replies.
         */
        public ListView mCommListView;

        public TextView mDiary;

        protected String[] imageResouce; // 资源id数组

        protected List<ImageView> imageViews;

        List<LinearLayout> layouts;

        public BrisaniaPhotoItem mBrisaniaPhotoItem;
        
    }

     private ForegroundColorSpan foregroundColorSpan;

     private SpannableString mRecordNoSpannableString;

     private HashMap<String, String> mFamilyRoleNameHashMap;

     /**
      * Set once in the constructor; this adapter's own formatter, used for the row date.
      */
     private final SimpleDateFormat dateformat;

     private final SimpleDateFormat timeformat;

}
