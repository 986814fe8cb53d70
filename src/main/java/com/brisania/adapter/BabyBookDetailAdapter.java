/*
 * Renders a baby book as a sequence of rows: a cover row at position 0, an end row at the last
 * position, and diary rows between them holding two entries each, left and right. getView picks
 * the layout by position. For diary rows it sets the shared itemIndex before each handleView call,
 * which fills photos, text and a timestamp or hides a side past the list end. The name and book
 * details come from the AllBabyView and BookView given to the constructor. Photo taps on server
 * diaries open PicDetailActivity.
 */
package com.brisania.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.activity.PicDetailActivity;
import com.brisania.data.AllBabyView;
import com.brisania.data.BookView;
import com.brisania.data.DiaryView;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BabyBookDetailAdapter extends BaseAdapter {

    private List<DiaryView>   diaryViews;
    private AllBabyView       allBabyView;
    private BookView          bookView;
    private Context           context;
    private ImageLoader       imageLoader;
    /**
     * Diary index for the side being bound; getView sets it just before each handleView call.
     */
    private int               itemIndex;
    /**
     * Shared formatter whose fixed pattern, for four-digit years, gives 19-character strings with
     * the time starting at index 11, which fixTime relies on.
     */
    private SimpleDateFormat  dateFormat;

    public BabyBookDetailAdapter(Context context, List<DiaryView> diaryViews, AllBabyView allBabyView, BookView bookView, ImageLoader imageLoader) {
        this.allBabyView = allBabyView;
        this.bookView = bookView;
        this.diaryViews = diaryViews;
        this.context = context;
        this.imageLoader = imageLoader;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public int getCount() {
        // Diary rows are half the entry count rounded up, plus the cover and end rows. Five
        // entries give 2 + 3 = 5 rows; no entries give just the 2 outer rows.
        return diaryViews.size() % 2 == 0 ? diaryViews.size() / 2 + 2 : diaryViews.size() / 2 + 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (position == 0) {
            ViewHolderStart holder;
            // All three layouts come back through one recycling pool, so a view is reused only
            // when its tag holds the matching holder type; otherwise the row is inflated again.
            if (view == null || !(view.getTag() instanceof ViewHolderStart)) {
                holder = new ViewHolderStart();
                view = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_start, null);
                holder.ivCover = (ImageView) view.findViewById(R.id.iv_cover);
                holder.tvLeftTime = (TextView) view.findViewById(R.id.tv_left_time);
                holder.tvRecordName = (TextView) view.findViewById(R.id.tv_record_name);
                holder.tvRecordNum = (TextView) view.findViewById(R.id.tv_record_num);
                holder.tvRightTime = (TextView) view.findViewById(R.id.tv_right_time);
                holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolderStart) view.getTag();
            }

            holder.tvName.setText(allBabyView.getName() + "的宝贝书");
            holder.tvRecordName.setText(allBabyView.getName() + "的成长记录");
            holder.tvRightTime.setText(bookView.getYear() + "." + bookView.getMonth());
            holder.tvLeftTime.setText(bookView.getYear() + "年" + bookView.getMonth() + "月");
            holder.tvRecordNum.setText("共" + bookView.getCount() + "篇日志");
            // The full cover is requested by id from the attachment download address, with no size
            // segment appended.
            imageLoader.displayImage("http://www.babybook.example/commons/attachment/download/" + bookView.getCoverId(), holder.ivCover, BrisaniaApplication.getLocalOptions());
        } else if (position == getCount() - 1) {
            ViewHolderEnd holder;
            if (view == null || !(view.getTag() instanceof ViewHolderEnd)) {
                holder = new ViewHolderEnd();
                view = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail_end, null);
                holder.tvLeftTime = (TextView) view.findViewById(R.id.tv_left_time);
                holder.tvRecordNum = (TextView) view.findViewById(R.id.tv_record_num);
                holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolderEnd) view.getTag();
            }
            holder.tvName.setText(allBabyView.getName() + "的宝贝书");
            holder.tvLeftTime.setText(bookView.getYear() + "年" + bookView.getMonth() + "月");
            holder.tvRecordNum.setText("共" + bookView.getCount() + "篇日志");
        } else {
            // Row 1 starts at entry 0. With five entries, row 3 starts at 4 and its right side,
            // index 5, is hidden.
            int start = (position - 1) * 2;
            ViewHolder holder;
            if (view == null || !(view.getTag() instanceof ViewHolder)) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_baby_book_detail, null);
                holder.tvLeftContent = (TextView) view.findViewById(R.id.tv_left_content);
                holder.tvLeftTime = (TextView) view.findViewById(R.id.tv_left_time);
                holder.llLeftPhoto = (LinearLayout) view.findViewById(R.id.ll_left_photo);
                holder.tvRightContent = (TextView) view.findViewById(R.id.tv_right_content);
                holder.tvRightTime = (TextView) view.findViewById(R.id.tv_right_time);
                holder.llRightPhoto = (LinearLayout) view.findViewById(R.id.ll_right_photo);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            for (int i = 0; i < 2; ++i) {
                itemIndex = start + i;
                switch (i) {
                    case 0:
                        handleView(holder.llLeftPhoto, holder.tvLeftTime, holder.tvLeftContent);
                        break;
                    case 1:
                        handleView(holder.llRightPhoto, holder.tvRightTime, holder.tvRightContent);
                        break;
                }
            }
        }

        return view;
    }

    private void handleView(LinearLayout llPhoto, TextView tvTime, TextView tvContent) {
        // All three views of the side are hidden, since a reused row may still show an earlier
        // entry.
        if (itemIndex >= diaryViews.size()) {
            llPhoto.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
        } else {
            final DiaryView diaryView = diaryViews.get(itemIndex);

            // Any photo item from a previous bind is removed and a fresh BrisaniaPhotoItem is
            // added each time, so only one stays in the container.
            llPhoto.removeAllViews();
            BrisaniaPhotoItem rootView = new BrisaniaPhotoItem(context);
            llPhoto.addView(rootView);
            if (diaryView.getDiaryPictures() != null && diaryView.getDiaryPictures().length > 0) {
                llPhoto.setVisibility(View.VISIBLE);
                // Text gets four lines beside photos and ten without them.
                tvContent.setMaxLines(4);

                // getSql chooses the overload: true passes only the picture array, while false
                // also passes the picture views.
                if(diaryView.getSql()){
                    rootView.setImageResouce(diaryView.getDiaryPictures());
                }else{
                    rootView.setImageResouce(diaryView.getDiaryPictures(), diaryView.getDiaryPictureViews());
                }

                rootView.setOnItemChangedListener(new BrisaniaPhotoItem.OnItemChangedListener() {

                    @Override
                    public void onItemChanged(int position) {
                        // Only diaries with getSql false open the viewer. Each picture entry is
                        // appended to the attachment download address, and the tapped index is
                        // passed as the starting position.
                        if (!diaryView.getSql()) {
                            ArrayList<String> pics = new ArrayList<String>();
                            for (int i = 0; i < diaryView.getDiaryPictures().length; i++) {
                                pics.add("http://www.babybook.example/commons/attachment/download/" + diaryView.getDiaryPictures()[i]);
                            }
                            Intent intent = new Intent(context, PicDetailActivity.class);
                            intent.putExtra("pics", pics);
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                tvContent.setMaxLines(10);
                llPhoto.setVisibility(View.GONE);
            }

            // Content is shown only when it is non-null, non-empty and not the literal text null
            // in any letter case; it is passed through BrisaniaHelper.getHtmlText before display.
            if (diaryView.getDiaryContent() != null && diaryView.getDiaryContent().length() > 0 && !"null".equalsIgnoreCase(diaryView.getDiaryContent())) {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(BrisaniaHelper.getHtmlText("" + diaryView.getDiaryContent()));
            } else {
                tvContent.setVisibility(View.GONE);
            }

            tvTime.setVisibility(View.VISIBLE);
            // Unlike photos and content, the time is always shown for an existing entry.
            fixTime(dateFormat.format(diaryView.getDiaryDate()), tvTime);
        }

    }

    /**
     * Resets the text, then shrinks everything from index 11 to the end to 0.7 of the normal size,
     * leaving the date and the space after it at full size. A string shorter than 11 characters
     * would make setSpan throw.
     */
    private void fixTime(String content, TextView tvTitle) {
        tvTitle.setText("");
        SpannableString contentSpan = new SpannableString(content);
        contentSpan.setSpan(new RelativeSizeSpan(0.7f), 11, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.append(contentSpan);
    }

    private static class ViewHolderStart {
        private ImageView ivCover;
        private TextView  tvLeftTime;
        private TextView  tvRecordName;
        private TextView  tvRecordNum;
        private TextView  tvName;
        private TextView  tvRightTime;
    }

    private static class ViewHolderEnd {
        private TextView tvLeftTime;
        private TextView tvRecordNum;
        private TextView tvName;
    }

    private static class ViewHolder {
        private LinearLayout llLeftPhoto;
        private TextView     tvLeftContent;
        private TextView     tvLeftTime;
        private LinearLayout llRightPhoto;
        private TextView     tvRightContent;
        private TextView     tvRightTime;
    }
}
