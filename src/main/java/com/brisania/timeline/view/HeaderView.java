/*
 * Builds the timeline header: an info block with a rounded avatar and, to its right, the name
 * text, the record count and a relatives button stacked in that order; a HeaderBottomItem below
 * the block; and below that an inflated layout containing a horizontal HListView. Each view a rule
 * points at gets an id from ViewIdGenerator before the rule is built, since addRule copies the id
 * value. The getters hand text views, the avatar, the bottom item, the list and emptyText to the
 * caller to fill with data.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import it.sephiroth.android.library.widget.HListView;

import static com.brisania.App.BrisaniaHelper.BrisaniaColorList;
import static com.brisania.App.BrisaniaHelper.BrisaniaRoundShape;
import static com.brisania.App.BrisaniaHelper.px2dim;
import static com.brisania.App.BrisaniaHelper.px2dip;
import static com.brisania.App.BrisaniaHelper.px2sp;

public class HeaderView extends RelativeLayout {
    private Context mContext;
    private View vTimeline;
    private HListView hlvTimeline;
    // ===============================public===========================//
    public HListView getHLVTimeline() {
        return hlvTimeline;
    }

    private RelativeLayout mDiaryInfoLayout;
    private HeaderBottomItem mHeaderBottomItem;

    // ===============================private===========================//
    private RelativeLayout.LayoutParams mDiaryInfoLayoutRLP,
            mBabyCirclePhotoRLP, mBirthRLP, mRecordNoRLP, mRelativesRLP,
            mHeaderBottomItemRLP, lpTimeLine, emptyTextRLP;

    private RelativeLayout.LayoutParams mDeviceRLP, mPermissionRLP,
            mWhoSayRLP, mVoiceRLP, mAvatarRLP, emptyImageRLP;

    public TextView getmBirth() {
        return mBirth;
    }

    public TextView getmWhoSay() {
        return mWhoSay;
    }

    public TextView getmDevice() {
        return mDevice;
    }

    public TextView getmRecordNo() {
        return mRecordNo;
    }

    public TextView getmRelatives() {
        return mRelatives;
    }

    public TextView getmPermission() {
        return mPermission;
    }

    public RoundedImageView getmBabyCirclePhoto() {
        return mBabyCirclePhoto;
    }

    public HeaderBottomItem getmHeaderBottomItem() {
        return mHeaderBottomItem;
    }

    public TextView getEmptyText() {
        return emptyText;
    }

    private TextView mBirth;
    private TextView mWhoSay;
    private TextView mDevice;
    private TextView mPermission;
    private TextView mRecordNo;
    private TextView mRelatives;
    private Button mVoice;
    private RoundedImageView mBabyCirclePhoto;
    private TextView emptyText;

    public HeaderView(Context context) {
        super(context);
        // The header background comes from BrisaniaRoundShape with the color #DFEFE4 and 0 as its
        // second argument.
        setBackgroundDrawable(BrisaniaRoundShape("#DFEFE4", 0));
        mContext = context;
        //第一列，宝贝
        mBirth = new TextView(context);
        //第二列，谁说
        mWhoSay = new TextView(context);
        //第三列，device
        mDevice = new TextView(context);
        //第四列，权限
        mPermission = new TextView(context);
        //第五列，记录数
        mRecordNo = new TextView(context);
        mVoice = new Button(context);
        // 宝贝头像
        mBabyCirclePhoto = new RoundedImageView(context);
        mDiaryInfoLayout = new RelativeLayout(context);
        mHeaderBottomItem = new HeaderBottomItem(context);
        // timeflow为空的时候的text
        emptyText = new TextView(context);
        mRelatives = new TextView(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // 包含时间轴HListView的layout
        vTimeline = inflater.inflate(R.layout.view_timeline, null);
        // view_timeline must contain a view with id hlv_timeline of type HListView; otherwise the
        // cast throws or the later setup calls hit null.
        hlvTimeline = (HListView) vTimeline.findViewById(R.id.hlv_timeline);

        // 设置id
        mDiaryInfoLayout.setId(ViewIdGenerator.getId());
        mBabyCirclePhoto.setId(ViewIdGenerator.getId());
        mBirth.setId(ViewIdGenerator.getId());
        mRecordNo.setId(ViewIdGenerator.getId());
        mHeaderBottomItem.setId(ViewIdGenerator.getId());
        emptyText.setId(ViewIdGenerator.getId());

        // 宝贝布局总
        mDiaryInfoLayoutRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,px2dim(220));
        addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);
        // 头像
        mBabyCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The radius input 90 is more than half of the 160 side input used for the avatar's size
        // below.
        mBabyCirclePhoto.setCornerRadius((float) px2dim(90));
        mBabyCirclePhoto.setBorderWidth((float) px2dim(5));
        mBabyCirclePhoto.setBorderColor(BrisaniaColorList("#3399FE", "#F4F9F6"));
        // mutateBackground(true) makes the library round the view's background with the same shape
        // as the image.
        mBabyCirclePhoto.mutateBackground(true);
        mBabyCirclePhotoRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(160),
                BrisaniaHelper.px2dim(160));
        mBabyCirclePhotoRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mBabyCirclePhotoRLP.leftMargin = BrisaniaHelper.px2dim(30);
        mBabyCirclePhotoRLP.rightMargin = px2dim(30);
        mDiaryInfoLayout.addView(mBabyCirclePhoto, mBabyCirclePhotoRLP);

        // 宝贝名字
        mBirthRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The name sits px2dim(15) past the avatar's right edge plus its px2dim(30) right margin,
        // and px2dim(60) down from the block's top.
        mBirthRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
        mBirthRLP.topMargin = px2dim(60);
        mBirthRLP.leftMargin = px2dim(15);
        mBirth.setTextSize(px2sp(25));
        mBirth.setPadding(0, 0, px2dim(10), 0);
        mBirth.setTypeface(Typeface.DEFAULT_BOLD);
        mBirth.setTextColor(getResources().getColor(R.color.white));
        // Shadow radius 10 with dx 4 and dy 0 offsets a black shadow 4 px to the right with no
        // vertical shift.
        mBirth.setShadowLayer(10, 4, 0, getResources().getColor(R.color.black));
        mDiaryInfoLayout.addView(mBirth, mBirthRLP);

        // 记录数
        mRecordNoRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mRecordNoRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
        // Two rules place the count right of the avatar and under the name, which is why the name
        // needs an id.
        mRecordNoRLP.addRule(RelativeLayout.BELOW, mBirth.getId());
        mRecordNoRLP.bottomMargin = px2dip(30);
        mRecordNoRLP.leftMargin = px2dip(30);
        mRecordNo.setTextSize(px2sp(18));
        mRecordNo.setPadding(0, 0, px2dim(10), 0);
        mRecordNo.setTextColor(getResources().getColor(R.color.white));
        mRecordNo.setShadowLayer(10, 4, 0, getResources().getColor(R.color.black));
        mDiaryInfoLayout.addView(mRecordNo, mRecordNoRLP);

        // 亲友权限
        mRelativesRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativesRLP.addRule(RelativeLayout.RIGHT_OF, mBabyCirclePhoto.getId());
        // The relatives button stacks under the record count the same way; its look comes only
        // from the btn_relatives background.
        mRelativesRLP.addRule(RelativeLayout.BELOW, mRecordNo.getId());
        mRelativesRLP.leftMargin = px2dim(25);
        mRelatives.setBackgroundResource(R.drawable.btn_relatives);
        mDiaryInfoLayout.addView(mRelatives, mRelativesRLP);

        // 我要说等的布局
        mHeaderBottomItemRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom item spans the full width directly under the info block.
        mHeaderBottomItemRLP.addRule(RelativeLayout.BELOW, mDiaryInfoLayout.getId());
        addView(mHeaderBottomItem, mHeaderBottomItemRLP);

        // 设置时间轴
        hlvTimeline.setSmoothScrollbarEnabled(false);
        hlvTimeline.setHorizontalFadingEdgeEnabled(true);
        // With the scrolling cache off, the list does not draw its children into a bitmap cache
        // while scrolling.
        hlvTimeline.setScrollingCacheEnabled(false);

        lpTimeLine = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lpTimeLine.addRule(RelativeLayout.BELOW, mHeaderBottomItem.getId());
        // vTimeline was inflated with a null root, so lpTimeLine is what sets its width and its
        // position under the bottom item.
        addView(vTimeline, lpTimeLine);
        //没有结果的话就显示这个
        emptyText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        emptyText.setBackgroundColor(Color.parseColor("#EEEEEE"));
        emptyText.setTextSize(px2sp(30));
        emptyText.setTextColor(BrisaniaColorList("#EEEEEE", "#5FA863"));
        emptyTextRLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the same anchor as lpTimeLine, so both params would place their view directly under
        // the bottom item.
        emptyTextRLP.addRule(RelativeLayout.BELOW, mHeaderBottomItem.getId());
    }
}
