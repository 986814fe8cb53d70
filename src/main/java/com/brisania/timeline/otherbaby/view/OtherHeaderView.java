/*
 * Builds a header panel on a light grey background: a full-width inner RelativeLayout stacks a
 * centred rounded photo, a bold green text line below it and a smaller green text line below that,
 * each placed with a RelativeLayout BELOW rule that points at the sibling above. All construction
 * and styling happens in the constructor, so the child views exist as soon as it returns. Callers
 * fill in the text and the image through the getters, which return the child views themselves.
 */
package com.brisania.timeline.otherbaby.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.timeline.view.HeaderBottomItem;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;

/**
 * <p>
 * recording baby's some information.
 * </p>
 * 
 */
public class OtherHeaderView extends RelativeLayout {
    
    private Context mContext;
    private TextView mWhoSay;
    /** baby's birthday */
    private TextView mBirth;
    
    private TextView mDevice;
    
    private TextView mRecordNo;
    private TextView mPermission;
    private Button mVoice;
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

    public TextView getmPermission() {
        return mPermission;
    }

    public RoundedImageView getmBabyCirclePhoto() {
        return mBabyCirclePhoto;
    }

    public HeaderBottomItem getmHeaderBottomItem() {
        return mHeaderBottomItem;
    }

    private RoundedImageView mBabyCirclePhoto;
    
    private RelativeLayout mDiaryInfoLayout;
    
    private HeaderBottomItem mHeaderBottomItem;
    private RelativeLayout.LayoutParams mDiaryInfoLayoutRLP;
    private RelativeLayout.LayoutParams mVoiceRLP;
    private RelativeLayout.LayoutParams mAvatarRLP;
    private RelativeLayout.LayoutParams mBabyCirclePhotoRLP;
    private RelativeLayout.LayoutParams mWhoSayRLP;
    private RelativeLayout.LayoutParams mBirthRLP;
    private RelativeLayout.LayoutParams mDeviceRLP;
    private RelativeLayout.LayoutParams mPermissionRLP;
    private RelativeLayout.LayoutParams mHeaderBottomItemRLP;

    
    public OtherHeaderView(Context context) {
        super(context);
        setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#EEEEEE", 0));
        mContext = context;
        mBirth = new TextView(context);
        mWhoSay = new TextView(context);
        mDevice = new TextView(context);
        mPermission = new TextView(context);
        mRecordNo = new TextView(context);
        mVoice = new Button(context);
        mBabyCirclePhoto = new RoundedImageView(context);
        mDiaryInfoLayout = new RelativeLayout(context);
        mHeaderBottomItem = new HeaderBottomItem(mContext);
   
        // RelativeLayout rules anchor by view id, so these ids are set before any BELOW rule below
        // reads them with getId(); a view still at its default id would leave the rule with
        // nothing to anchor to.
        mDiaryInfoLayout.setId(ViewIdGenerator.getId());
        mBabyCirclePhoto.setId(ViewIdGenerator.getId());
        mBirth.setId(ViewIdGenerator.getId());
        mHeaderBottomItem.setId(ViewIdGenerator.getId());
        
        // Full width lets the CENTER_HORIZONTAL rules on the children centre them across the whole
        // header, and wrap-content height makes the inner layout as tall as the stacked children
        // plus their margins.
        mDiaryInfoLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);
        // CENTER_CROP fills the square frame without stretching, cropping whichever side of the
        // picture is longer.
        mBabyCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBabyCirclePhoto.setCornerRadius(BrisaniaHelper.px2dim(90.0f));
        mBabyCirclePhoto.setBorderWidth(BrisaniaHelper.px2dip(8.0f));
        mBabyCirclePhoto.setBorderColor(BrisaniaHelper.BrisaniaColorList("#3399FE", "#FFFFFF"));
        mBabyCirclePhoto.mutateBackground(true);
        // A square frame, 120 by 120 before px2dim conversion, centred and pushed down 20 from the
        // top of the inner layout.
        mBabyCirclePhotoRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dim(120.0f),
                BrisaniaHelper.px2dim(120.0f));
        mBabyCirclePhotoRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBabyCirclePhotoRLP.topMargin = BrisaniaHelper.px2dim(20.0f);
        mDiaryInfoLayout.addView(mBabyCirclePhoto, mBabyCirclePhotoRLP);
        
        mWhoSayRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Sits under the photo; this only works because the photo's id was set earlier in the
        // constructor.
        mWhoSayRLP.addRule(RelativeLayout.BELOW, mBabyCirclePhoto.getId());
        mWhoSayRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mWhoSayRLP.leftMargin = BrisaniaHelper.px2dip(20.0f);
        mWhoSay.setTextSize(BrisaniaHelper.px2sp(30.0f));
        mWhoSay.setTextColor(Color.parseColor("#5FA863"));
        mWhoSay.setTypeface(Typeface.DEFAULT_BOLD);
        // The id is assigned here because the next block anchors the birthday text below this
        // view.
        mWhoSay.setId(ViewIdGenerator.getId());
        mDiaryInfoLayout.addView(mWhoSay, mWhoSayRLP);
        
        mBirthRLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mBirthRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBirthRLP.addRule(RelativeLayout.BELOW, mWhoSay.getId());
        // The bottom margin is the last spacing in the stack, so it also sets the gap between the
        // birthday text and the bottom of the wrap-content inner layout.
        mBirthRLP.topMargin = BrisaniaHelper.px2dip(20.0f);
        mBirthRLP.bottomMargin = BrisaniaHelper.px2dip(20.0f);
        mBirth.setTextSize(BrisaniaHelper.px2sp(25.0f));
        mBirth.setTextColor(Color.parseColor("#5FA863"));
        mDiaryInfoLayout.addView(mBirth, mBirthRLP);
        
        mHeaderBottomItemRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
                );
        mHeaderBottomItemRLP.addRule(RelativeLayout.BELOW, mDiaryInfoLayout.getId());
    }
}
