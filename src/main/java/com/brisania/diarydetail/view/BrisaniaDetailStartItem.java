/*
 * Builds the header block of a detail view: an avatar image at the left, the author name to its
 * right, a row under the name holding the time, a device label and a permission label, and an
 * audio play button pinned to the top-right corner and hidden at first. The constructor creates
 * every view, assigns ids up front, and places the shown children in an inner RelativeLayout
 * centered in this BrisaniaRelativeLayout. Callers fill the views through the getters, reveal the
 * player through getmAudioPlayBtn, and reach the inner layout itself through getmDiaryInfoLayout.
 */
package com.brisania.diarydetail.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.message.other.MessageAction;
import com.brisania.widgets.BrisaniaRelativeLayout;
import com.brisania.xutils.BrisaniaAudioPlayer;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class BrisaniaDetailStartItem extends BrisaniaRelativeLayout {

    private TextView mAvatar;
    private TextView mBirth;
    private TextView mSayTime;
    private TextView mWhoSay;
    
    private TextView mDemo;

    private MessageAction mMessage;

    private TextView mPermission;
    private TextView mDevice;
    
    private TextView mCommentNum;
    
    private TextView mRecordNo;

    private TextView mPraise;

    private RoundedImageView mUserCirclePhoto;

    private RelativeLayout mDiaryInfoLayout;


    private Context mContext;

    private RelativeLayout.LayoutParams mDiaryInfoLayoutRLP;
    private RelativeLayout.LayoutParams mAvatarRLP;
    private RelativeLayout.LayoutParams mDemoRLP;
    private RelativeLayout.LayoutParams mBirthRLP;
    private RelativeLayout.LayoutParams mRecordNoRLP;
    private RelativeLayout.LayoutParams mPermissionRLP;
    private RelativeLayout.LayoutParams mUserCirclePhotoRLP;
    private RelativeLayout.LayoutParams mWhoSayRLP;
    private RelativeLayout.LayoutParams mSayTimeRLP;
    private RelativeLayout.LayoutParams mMessageRLP;
    private RelativeLayout.LayoutParams mDeviceRLP;
    private RelativeLayout.LayoutParams mCommentNumRLP;
    private RelativeLayout.LayoutParams mPraiseRLP;

    /**
     * Play control built with two drawables and kept GONE until a caller shows it; while GONE it
     * takes no space in the inner layout.
     */
    private BrisaniaAudioPlayer mAudioPlayBtn;

    private RelativeLayout.LayoutParams mAudioPlayRLP;

    public BrisaniaAudioPlayer getmAudioPlayBtn() {
        return mAudioPlayBtn;
    }

    /**
     * Returns the inner layout that holds the placed children, not this outer view; RelativeLayout
     * rules in views added to it can anchor on the ids set in the constructor, since rule ids
     * resolve only among siblings.
     */
    public RelativeLayout getmDiaryInfoLayout() {
        return mDiaryInfoLayout;
    }

    public TextView getmCommentNum() {
        return mCommentNum;
    }

    public TextView getmWhoSay() {
        return mWhoSay;
    }

    public RoundedImageView getmUserCirclePhoto() {
        return mUserCirclePhoto;
    }

    public TextView getmPraise() {
        return mPraise;
    }

    public TextView getmSayTime() {
        return mSayTime;
    }

    public TextView getmPermission() {
        return mPermission;
    }

    public TextView getmDevice() {
        return mDevice;
    }

    public BrisaniaDetailStartItem(Context context) {
        super(context);
        this.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 0));
        mContext = context;
        mAvatar = new TextView(context);
        mBirth = new TextView(context);
        mSayTime = new TextView(context);
        mWhoSay = new TextView(context);
        mPermission = new TextView(context);
        mDevice = new TextView(context);
        mMessage = new MessageAction(context);
        mCommentNum = new TextView(context);
        mRecordNo = new TextView(context);
        mPraise = new TextView(context);
        mUserCirclePhoto = new RoundedImageView(context);

        // All ids are assigned in one block before any LayoutParams are built, because each
        // addRule below reads its anchor's id with getId() at the moment the rule is made;
        // building a rule before its anchor's setId would leave it pointing at no view.
        mSayTime.setId(ViewIdGenerator.getId());
        mUserCirclePhoto.setId(ViewIdGenerator.getId());
        mWhoSay.setId(ViewIdGenerator.getId());
        mDevice.setId(ViewIdGenerator.getId());
        mMessage.setId(ViewIdGenerator.getId());
        mPermission.setId(ViewIdGenerator.getId());
        mPraise.setId(ViewIdGenerator.getId());
        mCommentNum.setId(ViewIdGenerator.getId());

        // Fills the width and is centered in this view; every anchor named by a rule below is
        // added here as well, so each rule finds its anchor among siblings.
        mDiaryInfoLayout = new RelativeLayout(context);
        mDiaryInfoLayoutRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mDiaryInfoLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);

        // 头像
        mUserCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mUserCirclePhoto.setCornerRadius((float) 3);
        mUserCirclePhoto.mutateBackground(true);
        // 80 by 80 through px2dim, larger than the 55 used for the comment item's photo; with no
        // rules it takes the inner layout's top-left corner.
        mUserCirclePhotoRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(80), BrisaniaHelper.px2dim(80));
        mDiaryInfoLayout.addView(mUserCirclePhoto, mUserCirclePhotoRLP);

        // 作者
        mWhoSayRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only RIGHT_OF is set, so the name sits at the top of the inner layout beside the photo.
        mWhoSayRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mWhoSayRLP.leftMargin = BrisaniaHelper.px2dim(15);
        mWhoSay.setTextSize(BrisaniaHelper.px2sp(25));
        mWhoSay.setTextColor(Color.parseColor("#5FA863"));
        mDiaryInfoLayout.addView(mWhoSay, mWhoSayRLP);

        // 时间
        mSayTimeRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Same RIGHT_OF and left margin as the name, so name and time start at the same horizontal
        // position; the top margin spaces the time line below the name.
        mSayTimeRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mSayTimeRLP.addRule(RelativeLayout.BELOW, mWhoSay.getId());
        mSayTimeRLP.leftMargin = BrisaniaHelper.px2dim(15);
        mSayTimeRLP.topMargin = BrisaniaHelper.px2dim(15);
        mSayTime.setTextSize(BrisaniaHelper.px2sp(18));
        // This colour comes from a resource through getResources(), while the neighbouring labels
        // parse theirs from strings.
        mSayTime.setTextColor(getResources().getColor(R.color.rgb_74_74_74));
        mDiaryInfoLayout.addView(mSayTime, mSayTimeRLP);
        
        mDeviceRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Device and permission continue the time line to the right: each is RIGHT_OF the view
        // before it, and both align their tops with mSayTime.
        mDeviceRLP.addRule(RelativeLayout.RIGHT_OF, mSayTime.getId());
        mDeviceRLP.addRule(RelativeLayout.ALIGN_TOP, mSayTime.getId());
        mDeviceRLP.leftMargin = BrisaniaHelper.px2dim(15);
        mDevice.setTextSize(BrisaniaHelper.px2sp(18));
        mDevice.setTextColor(Color.parseColor("#999999"));
        mDiaryInfoLayout.addView(mDevice, mDeviceRLP);

        // 权限
        mPermissionRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_TOP names mSayTime rather than mDevice, so this label's vertical position follows
        // the time line directly.
        mPermissionRLP.addRule(RelativeLayout.RIGHT_OF, mDevice.getId());
        mPermissionRLP.addRule(RelativeLayout.ALIGN_TOP, mSayTime.getId());
        mPermissionRLP.leftMargin = BrisaniaHelper.px2dip(15);
        mPermission.setTextSize(BrisaniaHelper.px2sp(18));
        mPermission.setTextColor(Color.parseColor("#999999"));
        mDiaryInfoLayout.addView(mPermission, mPermissionRLP);

        mAudioPlayBtn = new BrisaniaAudioPlayer(mContext, R.drawable.btn_voice, R.drawable.btn_stop);
        mAudioPlayBtn.setVisibility(View.GONE);
        // Fixed 50 by 50 size anchored to the inner layout's top and right edges, independent of
        // the text children; it is added after them, so it draws above any text that reaches that
        // corner.
        mAudioPlayRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(50), BrisaniaHelper.px2dim(50));
        mAudioPlayRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mAudioPlayRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mDiaryInfoLayout.addView(mAudioPlayBtn, mAudioPlayRLP);
    }
}
