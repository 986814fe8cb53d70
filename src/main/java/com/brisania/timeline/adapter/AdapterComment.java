/*
 * Binds DiaryCommentView records to CommentItem rows, each with one styled comment line and a
 * relative time. getView starts the line with the commenter's name, or with "name 回复 target" for a
 * reply, colours that prefix dark grey and bolds the commenter's name. The comment text follows
 * after the "@target:" marker is removed, the HTML is converted to plain text and the result
 * passes through the inherited HtmlFliterReverse. The time comes from the inherited
 * getCommentTimeGap, and fresh replaces the backing list and redraws.
 */
package com.brisania.timeline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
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
import com.brisania.timeline.view.CommentItem;

import java.util.List;

public class AdapterComment extends BrisaniaAdapter {
	private Context mContext;
    private SpannableString mCommentSpannableString;
    private ForegroundColorSpan foregroundColorSpan;
    private List<DiaryCommentView> mCommentItemData;
  
	/**
	 * Leaves the list null, so getCount reports zero rows until fresh supplies data.
	 */
	public AdapterComment(Context context) {
		super(context);
		this.mContext = context;
	}

    public AdapterComment(Context context, List<DiaryCommentView> CommentItemData) {
        super(context);

        this.mContext = context;
        mCommentItemData = CommentItemData;
    }

    public void fresh(Context context, List<DiaryCommentView> CommentItemData) {
        mContext = context;
        mCommentItemData = CommentItemData;
        notifyDataSetChanged();
    }
    public static class ViewHolder {
        public TextView mCommentContent;
        public TextView mCommentTime;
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
        return mCommentItemData == null ? 0 : mCommentItemData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On first creation the holder keeps the content and time views and is stored as the row's
        // tag; recycled rows read it back.
        ViewHolder holder;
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
            Log.v("AppLog", "com.meet.DyCommentAdapter.AdapterComment.getView ~~~ " + mCommentItemData.get(position).getCommentContent()
                    );
        }
        // #333333 is the dark grey used for the name prefix; a new span is made on each bind.
        foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        // A null target means a plain comment. Example: user "Amy" and content "nice" give "Amy
        // nice", with colour and bold covering characters 0 to 3.
        if(mCommentItemData.get(position).getToUserName() == null){
        	 mCommentSpannableString = new SpannableString(mCommentItemData.get(position).getUserName() + " "+HtmlFliterReverse(Html.fromHtml(mCommentItemData.get(position).getCommentContent().replace("@"+mCommentItemData.get(position).getToUserName()+":", "")).toString()));
             mCommentSpannableString.setSpan(foregroundColorSpan, 0, (mCommentItemData.get(position).getUserName()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
             mCommentSpannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,mCommentItemData.get(position).getUserName().length(), 
             		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else{
        	 // A reply, for example user "Amy", target "Bo" and content "@Bo:hi". Removing "@Bo:"
        	 // gives "Amy 回复 Bo hi".
        	 mCommentSpannableString = new SpannableString(mCommentItemData.get(position).getUserName() +" 回复 "+ mCommentItemData.get(position).getToUserName() + " "+HtmlFliterReverse(Html.fromHtml(mCommentItemData.get(position).getCommentContent().replace("@"+mCommentItemData.get(position).getToUserName()+":", "")).toString()));
             // The colour spans the whole prefix plus its trailing space, 3+4+2+1 = 10 characters
             // in the example, while bold covers only the 3 characters of "Amy".
             mCommentSpannableString.setSpan(foregroundColorSpan, 0, (mCommentItemData.get(position).getUserName() +" 回复 "+ mCommentItemData.get(position).getToUserName() + " ").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
             mCommentSpannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,mCommentItemData.get(position).getUserName().length(), 
              		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
  		
        	holder.mCommentContent.setText(mCommentSpannableString);
        	// Both views are set on every bind so a recycled row never keeps another comment's
        	// text or time.
        	holder.mCommentTime.setText(this.getCommentTimeGap(mCommentItemData.get(position).getCreatedDate()));
        return convertView;
    }
}
