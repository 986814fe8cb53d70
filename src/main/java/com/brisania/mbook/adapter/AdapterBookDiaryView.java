/*
 * Binds a list of DiaryView entries to recycled BrisaniaDiary rows, one entry per row. getView
 * builds a row and caches its child views in a ViewHolder on first use. On every call it then
 * refills the age and time texts, author, device label and visibility text, a styled "record N of
 * total" line, up to three pictures, the HTML-derived diary text, a nested AdapterComment for the
 * entry's comments and the author's avatar. The fresh overloads swap in a new list and trigger a
 * rebind, and getCount treats a null list as empty. The role-name map passed to a constructor
 * supplies the author label and is not replaced afterwards.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.data.AllBabyView;
import com.brisania.data.DiaryView;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.mbook.view.BrisaniaCommentItem;
import com.brisania.mbook.view.BrisaniaDiary;
import com.brisania.mbook.view.BrisaniaDiaryItem;
import com.brisania.timeline.view.BrisaniaPhotoItem;
import com.brisania.mbook.view.BrisaniaStartItem;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter for diary entries: each row is a BrisaniaDiary showing the header (age, time,
 * author, device, visibility, record number), up to three pictures, the diary text and any
 * comments.
 */
public class AdapterBookDiaryView extends BrisaniaAdapter {

    private Context mContext;
    private List<DiaryView> mDiaryView;
    private AllBabyView mAllBabyView;
    private final SimpleDateFormat dateformat;
    private final SimpleDateFormat timeformat;
    /**
     * Maps a user nickname to the family-role name shown as the author; when the map itself is
     * null the author label is set to empty text.
     */
    private HashMap<String, String> mFamilyRoleNameHashMap;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Kept as a field rather than a local: it is reset to null and reassigned at the start of each
     * getView, so it refers to the row currently being bound.
     */
    ViewHolder holder;

    /**
     * Indexed by public level plus one, so levels -1, 0 and 1 select the first, second and third
     * entry.
     */
    private String[] mPublicLevel = new String[] {
            "- 私密 -",
            "- 半公开 -",
            "- 公开 -"
    };

    private SpannableString mRecordNoSpannableString;
    private ForegroundColorSpan foregroundColorSpan;

    /**
     * Full constructor; the role-name map may be null.
     */
    public AdapterBookDiaryView(Context context, List<DiaryView> DiaryView,
            AllBabyView AllBabyView, HashMap<String, String> familyRoleNameHashMap) {
        super(context);
        mContext = context;
        mDiaryView = DiaryView;
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        // No Locale is passed, so the EEEE weekday name and the other fields are formatted in the
        // device's default locale.
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
        this.mAllBabyView = AllBabyView;
        mFamilyRoleNameHashMap = familyRoleNameHashMap;
    }

    /**
     * Leaves mAllBabyView null until the three-argument fresh supplies one.
     */
    public AdapterBookDiaryView(Context context, List<DiaryView> DiaryView,
            HashMap<String, String> familyRoleNameHashMap) {
        super(context);
        mContext = context;
        mDiaryView = DiaryView;
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE");
        mFamilyRoleNameHashMap = familyRoleNameHashMap;
    }

    /**
     * Replaces context, list and baby data; notifyDataSetChanged then makes the list call getView
     * again for the visible rows.
     */
    public void fresh(Context context, List<DiaryView> DiaryView, AllBabyView AllBabyView) {
        mContext = context;
        mDiaryView = DiaryView;
        mAllBabyView = AllBabyView;
        notifyDataSetChanged();
    }

    /**
     * Same as the other fresh but keeps the current mAllBabyView.
     */
    public void fresh(Context context, List<DiaryView> DiaryView) {
        mContext = context;
        mDiaryView = DiaryView;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount this does not guard against a null list; position must be within
        // 0..size-1.
        return mDiaryView.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return mDiaryView == null ? 0 : mDiaryView.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        // First use of this row: build the composite view and look up its child views once;
        // recycled rows reuse the holder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new BrisaniaDiary(mContext);

            holder.mAvatar = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmAvatar();
            holder.mBirth = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmBirth();
            holder.mSayTime = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmSayTime();
            holder.mWhoSay = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmWhoSay();
            holder.mDevice = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmDevice();
            holder.mPermission = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmPermission();
            holder.mRecordNo = ((BrisaniaDiary) convertView).getmBrisaniaStartItem().getmRecordNo();
            holder.mBabyCirclePhoto = ((BrisaniaDiary) convertView).getmBrisaniaStartItem()
                    .getmBabyCirclePhoto();
            holder.mUserCirclePhoto = ((BrisaniaDiary) convertView).getmBrisaniaStartItem()
                    .getmUserCirclePhoto();

            holder.mBrisaniaPhotoItem = ((BrisaniaDiary) convertView).getmBrisaniaPhotoItem();
            holder.mBrisaniaStartItem = ((BrisaniaDiary) convertView).getmBrisaniaStartItem();
            holder.mBrisaniaDiaryItem = ((BrisaniaDiary) convertView).getmBrisaniaDiaryItem();
            holder.mBrisaniaCommentItem = ((BrisaniaDiary) convertView).getmBrisaniaCommentItem();

            holder.mDiary = ((BrisaniaDiary) convertView).getmBrisaniaDiaryItem().getmDiary();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Age text comes from BrisaniaHelper.getBabyYMD, using the entry's creation date against
        // its birthdate.
        holder.mBirth.setText(BrisaniaHelper.getBabyYMD(mDiaryView.get(position).getCreatedDate(),
                mDiaryView.get(position).getBirthdate(), false));
        holder.mSayTime.setText(timeformat.format(mDiaryView.get(position).getCreatedDate()));

        if (mFamilyRoleNameHashMap != null) {
            // Looks up the role name by the entry's user nickname and appends the "说 -" suffix.
            holder.mWhoSay.setText(mFamilyRoleNameHashMap.get
                    (mDiaryView.get(position).getUserNickname()) + "说 -");
        } else {
            holder.mWhoSay.setText("");
        }

        // 1: web, 2: Android, 3/4: iOS devices
        holder.mDevice.setText("");
        // Text and left drawable are both cleared first because a recycled row may still carry the
        // previous entry's label or icon; device ids other than 1 to 4 leave the field blank.
        holder.mDevice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        switch (mDiaryView.get(position).getDeviceId()) {
            case 1:
                holder.mDevice.setText("发自网页");
                break;
            case 2:
                holder.mDevice.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                        .getDrawable(R.drawable.icon_android_tv), null, null, null);
                break;
            case 3:
                holder.mDevice.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                        .getDrawable(R.drawable.icon_ios_tv), null, null, null);
                break;
            case 4:
                holder.mDevice.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                        .getDrawable(R.drawable.icon_ios_tv), null, null, null);
                break;
            default:
                break;
        }

        // Public levels -1..1 map onto mPublicLevel indices 0..2
        if (mDiaryView.get(position).getPublicLevel() != null
                && Integer.valueOf(mDiaryView.get(position).getPublicLevel()) < 2
                && Integer.valueOf(mDiaryView.get(position).getPublicLevel()) >= -1) {
            // The level string is parsed with Integer.valueOf, so "0" gives index 1; a null or
            // out-of-range level skips this setText.
            holder.mPermission.setText(mPublicLevel[Integer
                    .valueOf(mDiaryView.get(position).getPublicLevel()) + 1]);
        }

        foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#3399FF"));
        // For position 4 in a 12-entry list this builds "第 5 篇记录 , 共 12 篇"; a new color span and
        // string are made on each bind.
        mRecordNoSpannableString = new SpannableString("第 " + (position + 1) + " 篇记录 , 共 "
                + mDiaryView.size() + " 篇");
        // The blue span runs from index 2, the length of "第 ", to the end of the number: for
        // position 4 that is 2..3, covering "5"; for position 11 it is 2..4, covering "12".
        mRecordNoSpannableString.setSpan(foregroundColorSpan, "第 ".length(), ("第 " + (position + 1))
                .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold span covers character index 1 only, the character right after 第.
        mRecordNoSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 1, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mRecordNo.setText(mRecordNoSpannableString);

        String[] images;
        holder.mBabyCirclePhoto = ((BrisaniaDiary) convertView).getmBrisaniaStartItem()
                .getmBabyCirclePhoto();

        // A null picture array is treated as an empty one, giving zero pictures.
        if (mDiaryView.get(position).getDiaryPictures() != null) {
            images = mDiaryView.get(position).getDiaryPictures();
        } else {
            images = new String[] {};
        }

        // Show at most three pictures
        int length;
        if (images.length > 3)
            length = 3;
        else
            length = images.length;

        // Copies the first length entries: 5 pictures give a 3-element array, 2 give 2, and none
        // gives an empty array passed to the photo item.
        String[] temp = new String[length];
        System.arraycopy(images, 0, temp, 0, length);
        holder.mBrisaniaPhotoItem.setImageResouce(temp);

        String mDiaryText = mDiaryView.get(position).getDiaryContent();
        // Empty content hides both the diary container and the text view so the row collapses;
        // otherwise both are made visible again, which a recycled row that was hidden needs.
        if (mDiaryText.length() != 0) {
            holder.mDiary.setText(mDiaryText);
            // The text finally shown is the content parsed by Html.fromHtml into plain text and
            // then passed through the inherited HtmlFliterReverse, replacing the raw text set on
            // the line above.
            holder.mDiary.setText(HtmlFliterReverse(Html.fromHtml(mDiaryText).toString()));
            holder.mBrisaniaDiaryItem.setVisibility(View.VISIBLE);
            holder.mDiary.setVisibility(View.VISIBLE);
        } else {
            holder.mBrisaniaDiaryItem.setVisibility(View.GONE);
            holder.mDiary.setVisibility(View.GONE);
        }

        // A new AdapterComment is built on each bind from the entry's comment views and attached
        // to the row's comment list; a null or zero count hides the comment area instead.
        if (mDiaryView.get(position).getCommentCount() != null
                && mDiaryView.get(position).getCommentCount() > 0) {
            holder.mBrisaniaCommentItem.setVisibility(View.VISIBLE);
            AdapterComment mAdapterComment = new AdapterComment(mContext,
                mDiaryView.get(position).getDiaryCommentViews());
            holder.mBrisaniaCommentItem.getmCommentList().setAdapter(mAdapterComment);
        } else {
            holder.mBrisaniaCommentItem.setVisibility(View.GONE);
        }

        // Loads the author's 50x50 avatar, addressed by the user attachment id, through the shared
        // Universal Image Loader instance into the user photo view.
        imageLoader.displayImage("http://www.babybook.example/commons/ucenter/attachment/download/"
                + mDiaryView.get(position).getUserAttachmentId() + "/50x50", holder.mUserCirclePhoto);

        // Keep child views from taking focus so the list item itself stays clickable
        ((BrisaniaDiary) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return convertView;
    }

    /**
     * Caches the child views of one BrisaniaDiary so they are looked up only when the row is
     * created.
     */
    public static class ViewHolder {
        private TextView mAvatar;
        private TextView mBirth;
        private TextView mSayTime;
        private TextView mWhoSay;
        private TextView mDevice;
        private TextView mPermission;
        private TextView mRecordNo;
        private RoundedImageView mBabyCirclePhoto;
        private RoundedImageView mUserCirclePhoto;
        public TextView mDiary;

        public BrisaniaPhotoItem mBrisaniaPhotoItem;
        public BrisaniaStartItem mBrisaniaStartItem;
        public BrisaniaDiaryItem mBrisaniaDiaryItem;
        public BrisaniaCommentItem mBrisaniaCommentItem;
    }
}
