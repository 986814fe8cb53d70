/*
 * Lists book drafts in rows holding two books each: getCount halves the list, rounded up, and
 * getView fills a row's left and right slot from entries 2i and 2i + 1. Each slot shows a title, a
 * background image chosen by isEnable and a cover, and opens the detail screen on click. The draft
 * index passes from getView to handleView through the itemIndex field. fresh swaps in a new list
 * and redraws.
 */
package com.brisania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.BrisaniaApplication;
import com.brisania.activity.BabyBookActivity;
import com.brisania.activity.BabyBookDetailActivity;
import com.brisania.entity.BookDraftEntity;
import com.brisania.xutils.DoubleClickUtils;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BabyBookDraftAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private List<BookDraftEntity> bookDraftEntities;

    public BabyBookDraftAdapter(Context context, List<BookDraftEntity> bookDraftEntities, ImageLoader imageLoader) {
        this.bookDraftEntities = bookDraftEntities;

        this.context = context;
        this.imageLoader = imageLoader;

    }

    /**
     * Replaces the list reference rather than copying the entries, then redraws.
     */
    public void fresh(List<BookDraftEntity> bookDraftEntities) {
        this.bookDraftEntities = bookDraftEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = 0;
        // Two drafts per row, rounded up: 5 drafts give 3 rows, the last with only its left slot
        // filled.
        size = bookDraftEntities.size() % 2 == 0 ? bookDraftEntities.size() / 2 : (bookDraftEntities.size() / 2) + 1;
        return size;
    }

    @Override
    public Object getItem(int i) {
        // Returns the row index itself, not an entity.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Draft index for the slot being filled; written by getView's loop just before each handleView
     * call.
     */
    private int itemIndex;

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Rows share one layout, so any recycled view already carries a ViewHolder tag.
        if (v == null) {
            viewHolder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(
                    R.layout.item_baby_book, null);
            viewHolder.llBookOne = (LinearLayout) v.findViewById(R.id.ll_book_one);
            viewHolder.ivBookOne = (ImageView) v.findViewById(R.id.iv_book_one);
            viewHolder.tvBookOne = (TextView) v.findViewById(R.id.tv_book_one);
            viewHolder.ivBookDraftOne = (ImageView) v.findViewById(R.id.book_tip_one_img);
            viewHolder.llBookTow = (LinearLayout) v.findViewById(R.id.ll_book_tow);
            viewHolder.ivBookTow = (ImageView) v.findViewById(R.id.iv_book_tow);
            viewHolder.tvBookTow = (TextView) v.findViewById(R.id.tv_book_tow);
            viewHolder.ivBookDraftTow = (ImageView) v.findViewById(R.id.book_tip_two_img);
            viewHolder.pandaImg = (ImageView) v.findViewById(R.id.panda_bg_img);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // Row i covers drafts 2i and 2i + 1, so row 2 fills drafts 4 and 5.
        int position = i * 2;
        for (int item = 0; item < 2; item++) {
            itemIndex = position + item;
            switch (item) {
                case 0:
                    handleView(viewHolder.llBookOne, viewHolder.ivBookOne, viewHolder.tvBookOne, viewHolder.ivBookDraftOne);
                    break;
                case 1:
                    handleView(viewHolder.llBookTow, viewHolder.ivBookTow, viewHolder.tvBookTow, viewHolder.ivBookDraftTow);
                    break;
                default:
                    break;
            }
        }
        return v;
    }

    private void handleView(LinearLayout llBook, ImageView ivBook, TextView tvBookName, ImageView ivBookDraft) {
        // A right slot with no draft behind it is hidden entirely.
        if (itemIndex >= bookDraftEntities.size()) {
             llBook.setVisibility(View.GONE);
        } else {
            final BookDraftEntity bookDraftEntity = bookDraftEntities.get(itemIndex);
            llBook.setVisibility(View.VISIBLE);

            // The title is shown only when the short creation date is present; otherwise the text
            // is cleared so a recycled row keeps no earlier title.
            if (bookDraftEntity.getCreatedDateShort() != null)
                tvBookName.setText(bookDraftEntity.getTitle());
            else
                tvBookName.setText("");
            if (bookDraftEntity.isEnable()) {
                ivBookDraft.setImageResource(R.drawable.pic_bg_book_1);
            } else {
                ivBookDraft.setImageResource(R.drawable.pic_bg_book_0);
            }
            // Requests a 100x100 variant by appending that suffix to the cover URL.
            if (bookDraftEntity.getFrontCoverUrl() != null)
                imageLoader.displayImage(bookDraftEntity.getFrontCoverUrl() + "/100x100", ivBook, BrisaniaApplication.getLocalOptions());
            else {
                // Cancelling matters for recycled views: a pending load started for an earlier
                // draft would otherwise overwrite the placeholder.
                imageLoader.cancelDisplayTask(ivBook);
                ivBook.setImageResource(R.drawable.pic_book);
            }
            // The listener is replaced on each bind, so it refers to the draft now shown in this
            // slot.
            llBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeated taps are ignored; the context must be a BabyBookActivity,
                    // because the detail screen is started through it with request code 236.
                    if (!DoubleClickUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(context, BabyBookDetailActivity.class);
                        intent.putExtra("from", "babyBook");
                        intent.putExtra("startTime", bookDraftEntity.getBeginDate());
                        intent.putExtra("endTime", bookDraftEntity.getEndDate());
                        intent.putExtra("isBuy", true);
                        intent.putExtra("bookId", bookDraftEntity.getId());
                        intent.putExtra("imageUrl", bookDraftEntity.getThemeFrontCoverUrl());
                        ((BabyBookActivity) context).startActivityForResult(intent, 236);
                    }
                }
            });
        }
    }

    private static class ViewHolder {
        private LinearLayout llBookOne;
        private ImageView ivBookOne;
        private TextView tvBookOne;
        private ImageView ivBookDraftOne;
        private LinearLayout llBookTow;
        private ImageView ivBookTow;
        private TextView tvBookTow;
        private ImageView ivBookDraftTow;
        private ImageView pandaImg;
    }
}
