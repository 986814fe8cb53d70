/*
 * Builds, entirely in code, a fixed-layout tile: an avatar box, a birth line and a say-time line
 * stacked down the horizontal centre, then a nested row of user photo, who-say text, device view
 * and permission text, and a record-number line pinned to the bottom. Each child gets an id from
 * ViewIdGenerator before any later sibling names it in a BELOW or RIGHT_OF rule, so the order of
 * the constructor's steps matters. Callers fill in text and images through the getters. The tile
 * is focusable and sets its own width and height.
 */
package com.brisania.mbook.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaTVHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class BrisaniaStartItem extends RelativeLayout
{
    private TextView mAvatar;
    private TextView mBirth;
    private TextView mSayTime;
    private TextView mWhoSay;
    private TextView mDevice;
    private TextView mPermission;
    private TextView mRecordNo;
    private Button mFocus;
    private LayoutParams mAvatarRLP;
    private LayoutParams mBirthRLP;
    private LayoutParams mSayTimeRLP;
    /**
     * Inner row whose children are placed against each other rather than against the tile. Its own
     * params put the whole row under mSayTime.
     */
    private final RelativeLayout mDiaryInfoLayout;
    private final LayoutParams mDiaryInfoLayoutRLP;
    private LayoutParams mUserCirclePhotoRLP;
    private RoundedImageView mUserCirclePhoto;
    private RoundedImageView mBabyCirclePhoto;
    private LayoutParams mWhoSayRLP;
    private LayoutParams mDeviceRLP;
    private LayoutParams mPermissionRLP;
    private LayoutParams mRecordNoRLP;
    private LayoutParams mFocusRLP;

    private Context mContext;

    /**
     * The getters hand out the child views the constructor creates and attaches. Callers set text
     * or images on them, and this class never writes content into them.
     */
    public TextView getmAvatar()
    {
        return mAvatar;
    }

    public TextView getmBirth()
    {
        return mBirth;
    }

    public TextView getmSayTime()
    {
        return mSayTime;
    }

    public TextView getmWhoSay()
    {
        return mWhoSay;
    }

    public TextView getmDevice()
    {
        return mDevice;
    }

    public TextView getmRecordNo()
    {
        return mRecordNo;
    }

    public RoundedImageView getmUserCirclePhoto()
    {
        return mUserCirclePhoto;
    }
    
    public TextView getmPermission()
    {
        return mPermission;
    }
    
    public RoundedImageView getmBabyCirclePhoto()
    {
        return mBabyCirclePhoto;
    }

    /**
     * Children are built and added in a fixed order. A view must have its id set before another
     * view's params call getId() on it, because an unset id is View.NO_ID and the rule would then
     * point at nothing.
     */
    public BrisaniaStartItem(Context context)
    {
        super(context);
        mContext = context;
        mAvatar = new TextView(context);
        mBirth = new TextView(context);
        mSayTime = new TextView(context);
        mWhoSay = new TextView(context);
        mDevice = new TextView(context);
        mPermission = new TextView(context);
        mRecordNo = new TextView(context);
        mFocus = new Button(context);

        // The tile's size and margins pass through BrisaniaTVHelper converters, so the literal
        // numbers are not final pixel sizes.
        mAvatarRLP = new LayoutParams(BrisaniaTVHelper.px2dip(240),
                BrisaniaTVHelper.px2dip(210));
        // The avatar box is the top of the centred column; its top margin is the only thing
        // holding it off the tile's top edge.
        mAvatarRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAvatarRLP.topMargin = BrisaniaTVHelper.px2dip(50);
        mAvatar.setBackgroundResource(R.drawable.date_tv);
        // This id has to exist before mBirthRLP is built on the next lines, since that rule reads
        // mAvatar.getId().
        mAvatar.setId(ViewIdGenerator.getId());
        addView(mAvatar, mAvatarRLP);

        mBirthRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mBirthRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // BELOW chains the column: birth under avatar, and say-time under birth.
        mBirthRLP.addRule(RelativeLayout.BELOW, mAvatar.getId());
        mBirthRLP.topMargin = BrisaniaTVHelper.px2dip(40);
        mBirth.setId(ViewIdGenerator.getId());
        // setTextSize(float) reads its argument as sp. The converted value is therefore passed on
        // as an sp size, not as pixels.
        mBirth.setTextSize(BrisaniaTVHelper.px2sp(40));
        mBirth.setTextColor(Color.parseColor("#3399FF"));
        addView(mBirth, mBirthRLP);

        mSayTimeRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mSayTimeRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mSayTimeRLP.addRule(RelativeLayout.BELOW, mBirth.getId());
        mSayTimeRLP.topMargin = BrisaniaTVHelper.px2dip(40);
        mSayTime.setTextSize(BrisaniaTVHelper.px2sp(30));
        mSayTime.setTextColor(Color.parseColor("#999999"));
        mSayTime.setId(ViewIdGenerator.getId());
        addView(mSayTime, mSayTimeRLP);

        // ALIGN_LEFT lines the row's left edge up with the left edge of the centred say-time text.
        // The row itself is not centred.
        mDiaryInfoLayout = new RelativeLayout(context);
        mDiaryInfoLayoutRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mDiaryInfoLayoutRLP.addRule(RelativeLayout.BELOW, mSayTime.getId());
        mDiaryInfoLayoutRLP.addRule(RelativeLayout.ALIGN_LEFT, mSayTime.getId());
        mDiaryInfoLayoutRLP.topMargin = BrisaniaTVHelper.px2dip(30);
        addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);
        
        mUserCirclePhoto = new RoundedImageView(context);
        mUserCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The corner radius is passed as a raw float. Unlike the photo's width and height, it does
        // not go through a BrisaniaTVHelper converter.
        mUserCirclePhoto.setCornerRadius((float) 90);
        mUserCirclePhoto.mutateBackground(true);
        mUserCirclePhotoRLP = new LayoutParams(
                BrisaniaTVHelper.px2dim(100), BrisaniaTVHelper.px2dim(100));
        mUserCirclePhotoRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mUserCirclePhoto.setId(ViewIdGenerator.getId());
        // The photo goes into the inner row, not the tile, so that mWhoSay and mDevice in the same
        // row can refer to its id with RIGHT_OF.
        mDiaryInfoLayout.addView(mUserCirclePhoto, mUserCirclePhotoRLP);
        

        mWhoSayRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mWhoSayRLP.addRule(RelativeLayout.BELOW, mSayTime.getId());
        // The row is chained left to right as photo, who-say, device, permission. Each view is
        // placed RIGHT_OF the one before it and vertically centred in the row.
        mWhoSayRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mWhoSayRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mWhoSay.setTextSize(BrisaniaTVHelper.px2sp(30));
        mWhoSay.setTextColor(Color.parseColor("#999999"));

        mWhoSayRLP.leftMargin = BrisaniaTVHelper.px2dip(5);
        mWhoSay.setId(ViewIdGenerator.getId());
        mDiaryInfoLayout.addView(mWhoSay, mWhoSayRLP);

        // The device view gets a fixed square size converted with px2dim, the same as the photo,
        // instead of wrapping its content.
        mDeviceRLP = new LayoutParams(BrisaniaTVHelper.px2dim(100),
                BrisaniaTVHelper.px2dim(100));
        mDeviceRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mDeviceRLP.addRule(RelativeLayout.RIGHT_OF, mWhoSay.getId());
        mDeviceRLP.leftMargin = BrisaniaTVHelper.px2dim(50);
        mDevice.setId(ViewIdGenerator.getId());
        mDiaryInfoLayout.addView(mDevice, mDeviceRLP);
        
        
        
        mPermissionRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mPermissionRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        // The permission text ends the chain. No other view in the row refers to its id.
        mPermissionRLP.addRule(RelativeLayout.RIGHT_OF, mDevice.getId());
        mPermissionRLP.leftMargin = BrisaniaTVHelper.px2dip(5);
        mPermission.setTextSize(BrisaniaTVHelper.px2sp(30));
        mPermission.setTextColor(Color.parseColor("#999999"));
        mPermission.setId(ViewIdGenerator.getId());
        mDiaryInfoLayout.addView(mPermission, mPermissionRLP);

        mRecordNoRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Pinned to the tile's bottom edge and centred horizontally, independent of the column
        // above. The bottom margin keeps it off the edge.
        mRecordNoRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRecordNoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRecordNoRLP.bottomMargin = BrisaniaTVHelper.px2dip(50);
        mRecordNoRLP.leftMargin = BrisaniaTVHelper.px2dip(50);
        mRecordNo.setTextSize(BrisaniaTVHelper.px2sp(35));
        mRecordNo.setTextColor(Color.parseColor("#999999"));
        mRecordNo.setId(ViewIdGenerator.getId());
        addView(mRecordNo, mRecordNoRLP);

        mFocusRLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mFocusRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mFocusRLP.bottomMargin = BrisaniaTVHelper.px2dip(50);
        mFocusRLP.rightMargin = 0;
        mFocus.setTextSize(BrisaniaTVHelper.px2sp(80));
        mFocus.setTextColor(Color.TRANSPARENT);
        // This makes the tile itself able to take focus, separately from any of its children.
        this.setFocusable(true);

        // The tile carries its own params: a px2dim(500) width and a height that fills the parent.
        // A parent that adds it with explicit params replaces these.
        this.setLayoutParams(new LayoutParams(BrisaniaTVHelper.px2dim(500),
                LayoutParams.MATCH_PARENT));
    }

}
