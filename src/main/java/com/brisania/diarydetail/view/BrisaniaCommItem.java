/*
 * Lays out one comment entry: an avatar image at the left, the author name level with its top, a
 * time line under the name, a message view to the right of the name, and a list of comments under
 * the message. Everything is built in the constructor inside an inner RelativeLayout centered in
 * this view, and callers fill the pieces through the getters. Placement between siblings rests on
 * ids from ViewIdGenerator, set before any rule reads them. The nested list measures at its full
 * content height, so its rows are laid out as part of this item.
 */
package com.brisania.diarydetail.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.message.other.MessageAction;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;

public class BrisaniaCommItem extends RelativeLayout {

    private TextView mAvatar;
    private TextView mBirth;
    private TextView mSayTime;
    private TextView mWhoSay;
    private TextView mMessage;
    private TextView mPermission;
    private TextView mRecordNo;
    private Button mVoice;

    public TextView getmAvatar() {
        return mAvatar;
    }

    public TextView getmBirth() {
        return mBirth;
    }

    public TextView getmSayTime() {
        return mSayTime;
    }

    public TextView getmWhoSay() {
        return mWhoSay;
    }

    public TextView getmMessage() {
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

    public ListView getmCommListView() {
        return mCommListView;
    }

    private Context mContext;
    private RoundedImageView mUserCirclePhoto;
    private RoundedImageView mBabyCirclePhoto;
    private RelativeLayout mDiaryInfoLayout;


    private RelativeLayout.LayoutParams mDiaryInfoLayoutRLP;
    private RelativeLayout.LayoutParams mAvatarRLP;
    private RelativeLayout.LayoutParams mBirthRLP;
    private RelativeLayout.LayoutParams mRecordNoRLP;
    private RelativeLayout.LayoutParams mPermissionRLP;
    private RelativeLayout.LayoutParams mVoiceRLP;
    private RelativeLayout.LayoutParams mUserCirclePhotoRLP;
    private RelativeLayout.LayoutParams mWhoSayRLP;
    private RelativeLayout.LayoutParams mSayTimeRLP;
    private RelativeLayout.LayoutParams mMessageRLP;

    /**
     * Created at field initialisation, so it already exists when the constructor colours it and
     * sets it as this view's background.
     */
    private GradientDrawable shapeSel = new GradientDrawable();
    
    private ListView mCommListView;
    
    private RelativeLayout.LayoutParams mCommListViewRLP;

    public BrisaniaCommItem(Context context) {
        super(context);
        shapeSel.setColor(Color.parseColor("#FFFFFF"));
        this.setBackgroundDrawable(shapeSel);
        mContext = context;

        mAvatar = new TextView(context);
        mBirth = new TextView(context);
        mSayTime = new TextView(context);
        mWhoSay = new TextView(context);
        // Declared as a TextView but holding a MessageAction, so the text size and colour calls
        // below go through that type.
        mMessage = new MessageAction(context);
        mPermission = new TextView(context);
        mRecordNo = new TextView(context);
        mVoice = new Button(context);
        mUserCirclePhoto = new RoundedImageView(context);
        // Ids are set on the photo, time, author and message views before any rule below reads
        // them with getId(); a rule built from an unset id would have no view to anchor to.
        mUserCirclePhoto.setId(ViewIdGenerator.getId());
        mSayTime.setId(ViewIdGenerator.getId());
        mWhoSay.setId(ViewIdGenerator.getId());
        mMessage.setId(ViewIdGenerator.getId());
        // Every visible child goes into this inner layout, which is FILL_PARENT wide and centered,
        // so the padding set on this outer view at the end frames it.
        mDiaryInfoLayout = new RelativeLayout(context);
        mDiaryInfoLayoutRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mDiaryInfoLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);

        // 头像
        mUserCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mUserCirclePhoto.setCornerRadius((float) 3);
        mUserCirclePhoto.mutateBackground(true);
        // With no rules the photo takes the inner layout's top-left corner; every other child is
        // placed relative to it, directly or through mWhoSay.
        mUserCirclePhotoRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(55), BrisaniaHelper.px2dim(55));
        mDiaryInfoLayout.addView(mUserCirclePhoto, mUserCirclePhotoRLP);

        // 作者
        mWhoSayRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF plus ALIGN_TOP puts the author name beside the photo with their top edges
        // level.
        mWhoSayRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mWhoSayRLP.addRule(RelativeLayout.ALIGN_TOP, mUserCirclePhoto.getId());
        mWhoSayRLP.leftMargin = BrisaniaHelper.px2dip(20);
        mWhoSay.setTextSize(BrisaniaHelper.px2sp(25));
        mWhoSay.setTextColor(Color.parseColor("#5FA863"));
        mDiaryInfoLayout.addView(mWhoSay, mWhoSayRLP);

        // 时间
        mSayTimeRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mSayTimeRLP.addRule(RelativeLayout.BELOW, mWhoSay.getId());
        mSayTimeRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mSayTimeRLP.leftMargin = BrisaniaHelper.px2dip(20);
        mSayTime.setTextSize(BrisaniaHelper.px2sp(15));
        mSayTime.setTextColor(Color.parseColor("#333333"));
        mDiaryInfoLayout.addView(mSayTime, mSayTimeRLP);


        mMessageRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_BOTTOM on the author name keeps their bottom edges level, directly to the name's
        // right; a message taller than the name extends upward from that line.
        mMessageRLP.addRule(RelativeLayout.ALIGN_BOTTOM, mWhoSay.getId());
        mMessageRLP.addRule(RelativeLayout.RIGHT_OF, mWhoSay.getId());
        mMessage.setTextSize(BrisaniaHelper.px2sp(20));
        mMessage.setTextColor(Color.parseColor("#333333"));
        mDiaryInfoLayout.addView(mMessage, mMessageRLP);
        
        //评论
        mCommListView = new ListView(context){  
            @Override  
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
                // MeasureSpec keeps the mode in the top two bits, so the largest size it can carry
                // is Integer.MAX_VALUE >> 2 = 536870911; passing that with AT_MOST lets the list
                // measure all of its rows and report their total height instead of being bounded
                // by the height its parent offers, so the list itself does not need to scroll.
                int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
                super.onMeasure(widthMeasureSpec, expandSpec);  
            }  
        };  
        mCommListViewRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // BELOW and ALIGN_LEFT on mMessage start the list under the message, at the message's left
        // edge, not under the photo.
        mCommListViewRLP.addRule(RelativeLayout.BELOW, mMessage.getId());
        mCommListViewRLP.addRule(RelativeLayout.ALIGN_LEFT, mMessage.getId());
        // Added with mCommListViewRLP to the info layout, where mMessage is a sibling that the
        // BELOW and ALIGN_LEFT rules built just above can anchor to.
        mDiaryInfoLayout.addView(mCommListView, mCommListViewRLP);

        // Padding goes on this outer view, so it surrounds the centered inner layout on all four
        // sides.
        this.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));
    }

}
