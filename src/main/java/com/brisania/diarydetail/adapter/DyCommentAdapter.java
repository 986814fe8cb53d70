/*
 * Adapts a list of comments to newly built DyCommentView rows, last comment first. Each row shows
 * the name, the date as yyyy年MM月dd日, the user being answered and the HTML-stripped body. Each row
 * also nests a new DyCommentAdapter over the comment's replies and gives each reply its parent's
 * id, so the tree is drawn recursively until a comment has no replies.
 */
package com.brisania.diarydetail.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brisania.common.DebugConfig;
import com.brisania.data.DiaryCommentView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.temp.DyCommentView;

import java.text.SimpleDateFormat;
import java.util.List;

public class DyCommentAdapter extends BrisaniaAdapter {

    /**
     * dateformat is an inherited field; this adapter sets it to year, month and day.
     */
    public DyCommentAdapter(Context context,
            List<DiaryCommentView> diaryCommentViews) {
        super(context);
        this.diaryCommentViews = diaryCommentViews;
        mContext = context;

        dateformat = new SimpleDateFormat("yyyy年MM月dd日");
    }

    /**
     * convertView is ignored and a new DyCommentView is built for every row. Positions are
     * mirrored: with 3 comments, row 0 shows index 2 and row 2 shows index 0.
     */
    @Override
    public View getView(int positions, View convertView, ViewGroup parent) {
        // Items are shown in reverse order
        int position = getCount() - 1 - positions % getCount();
        DyCommentView mDyCommentView = new DyCommentView(mContext);
        mDyCommentView.getInfoView().getName()
                .setText(diaryCommentViews.get(position).getUserName());
        mDyCommentView
                .getInfoView()
                .getTime()
                .setText(
                        dateformat.format(diaryCommentViews.get(position)
                                .getCreatedDate()));
        mDyCommentView.getInfoView().getToUserName()
                .setText(diaryCommentViews.get(position).getToUserName());
        mDyCommentView.getContent().setText(
                HtmlFliterReverse(
                        Html.fromHtml(
                                diaryCommentViews.get(position)
                                        .getCommentContent()).toString()));
        if (DebugConfig.debug) {
            Log.v("QiLog",
                    "com.brisania.diaryDetail.adapter.DyCommentAdapter.getView ~~~ "
                            + diaryCommentViews.get(position)
                                    .getUserAttachmentId());
        }

        // The nested adapter's getCount returns 0 for a null or empty reply list, which is where
        // the recursion stops.
        mDyCommentView.getListView().setAdapter(
                new DyCommentAdapter(mContext, diaryCommentViews.get(position)
                        .getDiaryComments()));

        if (diaryCommentViews.get(position).getDiaryComments() != null
                && diaryCommentViews.get(position).getDiaryComments().size() != 0) {
            int i;
            int size = diaryCommentViews.get(position).getDiaryComments()
                    .size();
            for (i = 0; i < size; i++) {
                if (DebugConfig.debug) {
                    Log.v("QiLog",
                            "BrisaniaDiaryDetailFragment$DyCommentAdapter.getView ~~~ i="
                                    + i);
                }

                // The parent id is copied onto each reply after the nested adapter has been set.
                diaryCommentViews.get(position).getDiaryComments().get(i)
                        .setId(diaryCommentViews.get(position).getId());

            }
        }
        return mDyCommentView;
    }

    private List<DiaryCommentView> diaryCommentViews;

    private Context mContext;

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the position itself, not the comment.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Null and empty lists both count as zero rows.
        if (diaryCommentViews != null && diaryCommentViews.size() != 0)
            return diaryCommentViews.size();

        return 0;
    }

}
