/*
 * Renders a list of DiaryCommentView entries as CommentItem rows, each showing one styled comment
 * line and a relative time from the inherited getCommentTimeGap. The line starts with the
 * commenter's name and, when the comment is a reply, adds "回复" and the target name. It then
 * appends the comment body with every "@target:" mention removed and its HTML turned into plain
 * text via Html.fromHtml and the inherited HtmlFliterReverse. AdapterBookDiaryView creates one of
 * these for each diary entry that has comments.
 */
package com.brisania.mbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.common.DebugConfig;
import com.brisania.data.DiaryCommentView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.mbook.view.CommentItem;

import java.util.List;

public class AdapterComment extends BrisaniaAdapter {
    private Context mContext;
    private List<DiaryCommentView> mCommentItemData;

    private SpannableString mCommentSpannableString;
    private ForegroundColorSpan foregroundColorSpan;

    /**
     * Leaves the list null, so getCount reports zero until fresh supplies data.
     */
    public AdapterComment (Context context) {
        super(context);
        this.mContext = context;
    }

    public AdapterComment(Context context, List<DiaryCommentView> CommentItemData) {
        super(context);
        this.mContext = context;
        mCommentItemData = CommentItemData;
    }

    /**
     * Swaps in a new context and list and asks the attached list to rebind.
     */
    public void fresh(Context context, List<DiaryCommentView> CommentItemData) {

        mContext = context;
        mCommentItemData = CommentItemData;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mCommentItemData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (null == mCommentItemData) ? 0 : mCommentItemData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Creates the CommentItem and caches its two text views only for a new row; recycled rows
        // reuse the tagged holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new CommentItem(mContext);

            holder.mCommentContent = ((CommentItem) convertView).getmCommentContent();
            holder.mCommentTime = ((CommentItem) convertView).getmCommentTime();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (DebugConfig.debug) {
            Log.v("QiLog", "com.meet.adapter.AdapterComment.getView ~~~ "
                    + mCommentItemData.get(position).getCommentContent());
        }

        // A new color span is created on every call and attached to the string built for this row.
        foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        // A null target name marks a plain comment: the gray color and the bold style both cover
        // just the commenter name.
        if (mCommentItemData.get(position).getToUserName() == null) {
            mCommentSpannableString = new SpannableString(mCommentItemData.get(position)
                    .getUserName() + " "
                    + HtmlFliterReverse(Html.fromHtml(mCommentItemData.get(position)
                    .getCommentContent().replace(
                            "@" + mCommentItemData.get(position).getToUserName() + ":", ""))
                    .toString()));
            mCommentSpannableString.setSpan(foregroundColorSpan, 0, mCommentItemData.get(position)
                    .getUserName().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCommentSpannableString
                    .setSpan(new StyleSpan(Typeface.BOLD), 0, mCommentItemData.get(position)
                            .getUserName().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            // Reply case: for user "Ann", target "Bo" and content "@Bo:hi" the text is "Ann 回复 Bo
            // hi"; the gray span covers the first 10 characters, "Ann 回复 Bo ", and bold covers
            // only "Ann".
            mCommentSpannableString = new SpannableString(mCommentItemData.get(position)
                    .getUserName()
                    + " 回复 "
                    + mCommentItemData.get(position).getToUserName()
                    + " "
                    + HtmlFliterReverse(Html.fromHtml(mCommentItemData.get(position)
                            .getCommentContent().replace(
                                    "@" + mCommentItemData.get(position).getToUserName() + ":", ""))
                            .toString()));
            mCommentSpannableString.setSpan(foregroundColorSpan, 0, (mCommentItemData.get(position)
                    .getUserName()
                    + " 回复 " + mCommentItemData.get(position).getToUserName() + " ").length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCommentSpannableString
                    .setSpan(new StyleSpan(Typeface.BOLD), 0, mCommentItemData.get(position)
                            .getUserName().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.mCommentContent.setText(mCommentSpannableString);

        // The time text comes from the inherited getCommentTimeGap applied to the comment's
        // creation date.
        holder.mCommentTime.setText(getCommentTimeGap(mCommentItemData.get(position)
                .getCreatedDate()));

        return convertView;
    }

    public final class ViewHolder {
        public TextView mCommentContent;
        public TextView mCommentTime;
    }
}
