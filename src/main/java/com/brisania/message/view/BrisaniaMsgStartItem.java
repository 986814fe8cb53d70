/*
 * Builds the header of a message card: a white rounded background holding an inner RelativeLayout
 * centered in it. Inside it, the user's avatar sits on the left, the time on the right, and a
 * MessageAction text between them, aligned to the avatar's top. Layout rules point at sibling view
 * ids, so each referenced view gets its id from ViewIdGenerator before a rule reads it. Several
 * other text views are created and exposed through getters without being placed in this layout.
 */
package com.brisania.message.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.message.other.MessageAction;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;

public class BrisaniaMsgStartItem extends RelativeLayout {
    /**
     * Shared background shape; its radius and color are set in the constructor before it is
     * applied.
     */
    private final GradientDrawable shapeSel = new GradientDrawable();
    private Context mContext;
    private RoundedImageView mUserCirclePhoto;
    private RoundedImageView mBabyCirclePhoto;
    private TextView mWhoSay, mSayTime, mAvatar, mBirth, mRecordNo, mPermission;
    /**
     * A MessageAction rather than a plain TextView, so its text and tap Intent come from
     * setAction.
     */
    private MessageAction mMessage;
    private RelativeLayout.LayoutParams mUserCirclePhotoRLP, mWhoSayRLP, mSayTimeRLP, mMessageRLP, mPermissionRLP;
    private RelativeLayout.LayoutParams mAvatarRLP, mBirthRLP, mRecordNoRLP;
    private final RelativeLayout mDiaryInfoLayout;
    private final RelativeLayout.LayoutParams mDiaryInfoLayoutRLP;

    public TextView getmAvatar() {return mAvatar; }

    public TextView getmBirth() {
        return mBirth;
    }

    public TextView getmSayTime() {
        return mSayTime;
    }

    public TextView getmWhoSay() {
        return mWhoSay;
    }

    public MessageAction getmMessage() {
        return mMessage;
    }

    public TextView getmRecordNo() {
        return mRecordNo;
    }

    public RoundedImageView getmUserCirclePhoto() {
        return mUserCirclePhoto;
    }

    public RoundedImageView getmBabyCirclePhoto() {
        return mBabyCirclePhoto;
    }

    public BrisaniaMsgStartItem(Context context) {
        super(context);
        // background
        shapeSel.setCornerRadius(5);
        shapeSel.setColor(Color.parseColor("#FFFFFF"));
        setBackgroundDrawable(shapeSel);

        mContext = context;

        mAvatar =  new TextView(context);
        mBirth = new TextView(context);
        mSayTime = new TextView(context);
        mWhoSay = new TextView(context);
        mMessage=new MessageAction(context);
        mPermission = new TextView(context);
        mRecordNo = new TextView(context);

        mDiaryInfoLayout = new RelativeLayout(context);
        // MATCH_PARENT width lets the time align to the card's right edge while the avatar stays
        // on the left.
        mDiaryInfoLayoutRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mDiaryInfoLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);

        mUserCirclePhoto = new RoundedImageView(context);
        mUserCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mUserCirclePhoto.setCornerRadius((float) 3);
        mUserCirclePhoto.mutateBackground(true);
        mUserCirclePhotoRLP = new LayoutParams(BrisaniaHelper.px2dim(55), BrisaniaHelper.px2dim(55));
        // The id must be set before the rules below call getId(), because each rule stores the id
        // at the moment it is added.
        mUserCirclePhoto.setId(ViewIdGenerator.getId());
        mDiaryInfoLayout.addView(mUserCirclePhoto, mUserCirclePhotoRLP);

        // configured but not added to the layout
        mWhoSayRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        mWhoSayRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mWhoSayRLP.leftMargin = BrisaniaHelper.px2dim(15);
        mWhoSay.setTextSize(BrisaniaHelper.px2sp(15));
        mWhoSay.setTextColor(Color.parseColor("#999999"));
        mWhoSay.setId(ViewIdGenerator.getId());

        mSayTimeRLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mSayTimeRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSayTimeRLP.rightMargin = BrisaniaHelper.px2dim(15);
        mSayTime.setTextSize(BrisaniaHelper.px2sp(15));
        mSayTime.setTextColor(Color.parseColor("#333333"));
        mSayTime.setId(ViewIdGenerator.getId());
        mDiaryInfoLayout.addView(mSayTime, mSayTimeRLP);

        mMessageRLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMessageRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mMessageRLP.addRule(RelativeLayout.ALIGN_TOP, mUserCirclePhoto.getId());
        // Being LEFT_OF the time caps the message width, so long text wraps before reaching the
        // time instead of running under it.
        mMessageRLP.addRule(RelativeLayout.LEFT_OF, mSayTime.getId());
        mMessageRLP.leftMargin = BrisaniaHelper.px2dim(15);
        mMessage.setId(ViewIdGenerator.getId());
        mMessage.setTextSize(BrisaniaHelper.px2sp(20));
        mMessage.setTextColor(Color.parseColor("#333333"));
        mDiaryInfoLayout.addView(mMessage, mMessageRLP);

        // Pads all four sides by 20 units through px2dip, inside the rounded background.
        setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));
    }
}
