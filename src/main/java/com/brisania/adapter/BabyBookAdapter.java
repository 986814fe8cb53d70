/*
 * Lays out baby books two per row. getCount returns the number of rows, and getView walks the two
 * slots of a row, setting the shared itemIndex before each handleView call. handleView either
 * hides a slot past the list end or fills it with the book's year-month label and cover. Tapping a
 * filled slot opens BabyBookDetailActivity for that month's time range, started for a result from
 * the hosting BabyBookActivity. fresh swaps in a new list and rebinds.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.BabyBookActivity;
import com.brisania.activity.BabyBookDetailActivity;
import com.brisania.data.BookView;
import com.brisania.entity.BookDraftEntity;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BabyBookAdapter extends BaseAdapter {

    private List<BookView>   bookViews;
    private Context          context;
    private ImageLoader      imageLoader;
    /**
     * Index into bookViews of the slot being bound. getView sets it immediately before each
     * handleView call, and handleView uses only this value to pick its book.
     */
    private int              itemIndex;

    public BabyBookAdapter(Context context, List<BookView> bookViews, ImageLoader imageLoader) {
        this.bookViews = bookViews;
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void fresh(List<BookView> bookViews) {
        this.bookViews = bookViews;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds half the book count up: five books give 5 / 2 + 1 = 3 rows, four give 2.
        return bookViews.size() % 2 == 0 ? bookViews.size() / 2 : bookViews.size() / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        // Each row holds two books, so the row position itself is returned instead of a single
        // BookView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_baby_book, null);
            holder.llBookOne = (LinearLayout) view.findViewById(R.id.ll_book_one);
            holder.ivBookOne = (ImageView) view.findViewById(R.id.iv_book_one);
            holder.tvBookOne = (TextView) view.findViewById(R.id.tv_book_one);
            holder.llBookTow = (LinearLayout) view.findViewById(R.id.ll_book_tow);
            holder.ivBookTow = (ImageView) view.findViewById(R.id.iv_book_tow);
            holder.tvBookTow = (TextView) view.findViewById(R.id.tv_book_tow);
            holder.pandaImg = (ImageView) view.findViewById(R.id.panda_bg_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Row 2 covers books 4 and 5. With five books, slot 5 is past the end and handleView hides
        // it.
        int start = position * 2;
        for (int i = 0; i < 2; ++i) {
            itemIndex = start + i;
            switch (i) {
                case 0:
                    handleView(holder.llBookOne, holder.ivBookOne, holder.tvBookOne);
                    break;
                case 1:
                    handleView(holder.llBookTow, holder.ivBookTow, holder.tvBookTow);
                    break;
            }
        }

        return view;
    }

    private void handleView(LinearLayout linearLayout, ImageView imageView, TextView textView) {
        // Hidden rather than left empty, so a reused row does not show the book it held before.
        if (itemIndex >= bookViews.size()) {
            linearLayout.setVisibility(View.GONE);
        } else {
            final BookView bookView = bookViews.get(itemIndex);
            linearLayout.setVisibility(View.VISIBLE);
            textView.setText(bookView.getYear() + "年" + bookView.getMonth() + "月");
            // A cover id of 0 shows the placeholder drawable instead. Any pending load into this
            // ImageView is cancelled first, so a late download for the recycled view cannot
            // replace the placeholder.
            if (bookView.getCoverId() != 0) {
                imageLoader.displayImage("http://www.babybook.example/commons/attachment/download/" + bookView.getCoverId() + "/100x100", imageView, BrisaniaApplication.getLocalOptions());
            } else {
                imageLoader.cancelDisplayTask(imageView);
                imageView.setImageResource(R.drawable.pic_book);
            }

            linearLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(!DoubleClickUtils.isFastDoubleClick()){
                        // The context must be a BabyBookActivity, since the detail screen is
                        // started for a result through a cast to that class. The extras carry the
                        // origin label and the month's start and end.
                        Intent intent = new Intent(context, BabyBookDetailActivity.class);
                        intent.putExtra("from", "generation");
                        intent.putExtra("startTime", bookView.getYear() + "-" + bookView.getMonth() + "-1");
                        // The range runs from the first of the book's month to the first of the
                        // next month. Month 12 rolls over to January 1 of the following year, so
                        // year Y, month 12 gives an end of (Y+1)-1-1.
                        if (bookView.getMonth() >= 12) {
                            intent.putExtra("endTime", (bookView.getYear() + 1) + "-1-1");
                        } else {
                            intent.putExtra("endTime", bookView.getYear() + "-" + (bookView.getMonth() + 1) + "-1");
                        }
                        ((BabyBookActivity) context).startActivityForResult(intent, 236);
                     }
                }
            });
         }
    }

    private static class ViewHolder {
        private LinearLayout llBookOne;
        private TextView     tvBookOne;
        private ImageView    ivBookOne;
        private LinearLayout llBookTow;
        private TextView     tvBookTow;
        private ImageView    ivBookTow;

        private ImageView    pandaImg;
    }

    /**
     * Posts a delete request with the given id wrapped in a BookDraftEntity through the shared
     * Volley queue; both callbacks ignore their result.
     */
    private void delateBook(int articleId) {
        String detailUrl = "http://www.babybook.example/api/book/del";
        BookDraftEntity entity = new BookDraftEntity();
        entity.setId(articleId);

        BrisaniaHttpPost detailReq = new BrisaniaHttpPost(detailUrl, entity, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        BrisaniaVolley.addRequest(detailReq);
    }

}
