/*
 * Builds one row in code: a rounded photo of size px2dim(80) with a green name to its right, the
 * fixed text_userInvitation string below the name, and a message line below that. All visible
 * children sit inside an inner RelativeLayout, mDiaryInfoLayout, which is centered in this view,
 * so the rules between children resolve among siblings of that inner layout. Ids are assigned in
 * one block before any rule is built, because each rule copies the anchor's id when it is added.
 * The single constructor takes only a Context, and callers fill the children through the getm
 * getters.
 */
package com.brisania.loved.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class LovedAttentionItem extends RelativeLayout {
	private GradientDrawable shape = new GradientDrawable();
	private GradientDrawable shapeSel;
    private Context mContext;
    private LayoutParams mDiaryInfoLayoutRLP;
    
    private LayoutParams mAvatarRLP;
    private LayoutParams mBirthRLP;
    private LayoutParams mSayRLP;
    private LayoutParams mWhoRLP;
	private LayoutParams mPermissionRLP;
    private LayoutParams mDemoRLP;
    private LayoutParams mIgnoreRLP;
    private LayoutParams mRecordNoRLP;
	private LayoutParams mAcceptRLP;
    private LayoutParams mDeviceRLP;
    private LayoutParams mMessageRLP;
    
    private TextView mAvatar;
    private TextView mBirth;
    private TextView mSay;
    private TextView mWho;
    private TextView mPermission;
    private TextView mDevice;
    private TextView mMessage;
    private TextView mIgnore;
    private TextView mRecordNo;
    private TextView mAccept;
    /**
     * Getters hand out the child views themselves, so text, images or listeners set on them act on
     * this row directly.
     */
    public TextView getmAccept() {
		return mAccept;
	}

	public TextView getmSay() {
		return mSay;
	}

	public TextView getmPermission() {
		return mPermission;
	}

	public TextView getmDevice() {
		return mDevice;
	}

	private TextView mDemo;
    
    private RoundedImageView mBabyCirclePhoto;
    private RoundedImageView mCirclePhoto;
    

    
    
    
	public RoundedImageView getmCirclePhoto() {
		return mCirclePhoto;
	}

	private RelativeLayout mDiaryInfoLayout;
    private LayoutParams mCirclePhotoRLP;
	/**
	 * Returns the inner layout that holds the photo and text lines; views added to it can use
	 * rules that name those siblings' ids.
	 */
	public RelativeLayout getmDiaryInfoLayout() {
		return mDiaryInfoLayout;
	}

	public TextView getmIgnore() {
		return mIgnore;
	}


	public TextView getmWho() {
		return mWho;
	}

	@SuppressWarnings("deprecation")
	public LovedAttentionItem(Context context) {
        super(context);
        
        // shape and shapeSel are configured here but never drawn. The visible background is the
        // white shape from BrisaniaRoundShape with a radius of 0.
        shape.setCornerRadius(5.f);
        shape.setStroke(BrisaniaHelper.px2dip(1.0f), Color.parseColor("#F0F0F0"));
        shape.setColor(Color.parseColor("#F8F8F8"));
        
        shapeSel = new GradientDrawable();
        shapeSel.setCornerRadius(5.f);
        shapeSel.setColor(Color.parseColor("#FFFFFF"));
        
        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 0));
       
        mContext = context;
        mAvatar = new TextView(context);
        mBirth = new TextView(context);
        mSay = new TextView(context);
        mWho = new TextView(context);
        mPermission = new TextView(context);
        mDevice = new TextView(context);
        mMessage = new TextView(context);
        mIgnore = new TextView(context);
        mRecordNo = new TextView(context);
        mAccept = new TextView(context);
        mCirclePhoto = new RoundedImageView(context);
        
        // mSay needs its id here, before mMessageRLP is built, because mMessage is placed BELOW
        // it.
        mSay.setId(ViewIdGenerator.getId());
        mCirclePhoto.setId(ViewIdGenerator.getId());
        mWho.setId(ViewIdGenerator.getId());
        mDevice.setId(ViewIdGenerator.getId());
        mMessage.setId(ViewIdGenerator.getId());
        mPermission.setId(ViewIdGenerator.getId());
        mAccept.setId(ViewIdGenerator.getId());
        mIgnore.setId(ViewIdGenerator.getId());
        
        mDiaryInfoLayout = new RelativeLayout(context);
        mDiaryInfoLayoutRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Width matches this view and height wraps the content, so CENTER_IN_PARENT only moves the
        // block vertically, when the row is given more height than its content.
        mDiaryInfoLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);
        
        mCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(3.0f));
        mCirclePhoto.mutateBackground(true);
        mCirclePhotoRLP = new LayoutParams(
        		BrisaniaHelper.px2dim(+ 80f),
        		BrisaniaHelper.px2dim(+ 80f));
        
        mDiaryInfoLayout.addView(mCirclePhoto, mCirclePhotoRLP);
        
        // The name has no vertical rule, so it sits at the top of the inner layout, level with the
        // photo's top, px2dim(10) to its right.
        mWhoRLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mWhoRLP.addRule(RelativeLayout.RIGHT_OF, mCirclePhoto.getId());
        mWhoRLP.leftMargin = BrisaniaHelper.px2dim(10.f);
        mWho.setTextSize(BrisaniaHelper.px2sp(30.0F));
        mWho.setTextColor(Color.parseColor("#5FA863"));
        mDiaryInfoLayout.addView(mWho, mWhoRLP);
        
        // mDevice is configured but not added to the layout
        mDeviceRLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDeviceRLP.addRule(RelativeLayout.RIGHT_OF, mCirclePhoto.getId());
        mDeviceRLP.addRule(RelativeLayout.ALIGN_BOTTOM, mCirclePhoto.getId());
        mDeviceRLP.addRule(RelativeLayout.BELOW, mWho.getId());
        mDeviceRLP.leftMargin = BrisaniaHelper.px2dim(8.f);
        mDevice.setTextSize(BrisaniaHelper.px2sp(15.0F));
        mDevice.setTextColor(Color.parseColor("#999999"));
        
        mSayRLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // mSay and mMessage take their left edge from mWho through ALIGN_LEFT, so the margin on
        // mWhoRLP sets the indent of the whole text column.
        mSayRLP.addRule(RelativeLayout.BELOW, mWho.getId());
        mSayRLP.addRule(RelativeLayout.ALIGN_LEFT, mWho.getId());
        mSay.setTextSize(BrisaniaHelper.px2sp(15.0F));
        mSay.setTextColor(Color.parseColor("#AAAAAA"));
        // The invitation wording is fixed at construction; callers can replace it through getmSay.
        mSay.setText(R.string.text_userInvitation);
        mDiaryInfoLayout.addView(mSay, mSayRLP);
        
        mMessageRLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMessageRLP.addRule(RelativeLayout.ALIGN_LEFT, mWho.getId());
        mMessageRLP.addRule(RelativeLayout.BELOW, mSay.getId());
        mMessage.setTextSize(BrisaniaHelper.px2sp(15.0F));
        mMessage.setTextColor(Color.parseColor("#AAAAAA"));
        mDiaryInfoLayout.addView(mMessage, mMessageRLP);
        
       // Equal padding of px2dim(10) on all four sides, set after the children are added.
       setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),  BrisaniaHelper.px2dim(10));
    }

	public TextView getmMessage() {
		return mMessage;
	}
}
