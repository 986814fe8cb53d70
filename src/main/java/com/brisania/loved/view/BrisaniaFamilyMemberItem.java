/*
 * Builds one card row for a family member entirely in code. The card has a rounded square photo on
 * the left and a green name beside it, with a care line and a hidden line with a cake icon stacked
 * below the name. A role badge sits at the top right, a hidden delete button is centered on the
 * right, and a thin divider runs under the photo. The one-argument constructor creates and places
 * the children itself, while the AttributeSet constructors only set the white rounded background
 * and leave the children to initView. Children are positioned by RelativeLayout rules that name
 * sibling ids, so each id is assigned before a rule reads it. Callers fill in text, images and
 * visibility through the getm getters.
 */
package com.brisania.loved.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class BrisaniaFamilyMemberItem extends RelativeLayout {
	
    private Context mContext;
    
    private TextView mAvatar;
    private TextView mBirth;
    private TextView mCareBaby;
    private TextView mWho;
    private TextView mDelete;
    private TextView mRole;
    private Button mVoice;
    private ImageView mLine;
    
    
    
	/**
	 * Each getter returns the field itself, so changes made through it show in this row at once;
	 * for instances built with an AttributeSet constructor the result is null until initView has
	 * run.
	 */
	public TextView getmAvatar() {
		return mAvatar;
	}

	public TextView getmBirth() {
		return mBirth;
	}

	public TextView getmCareBaby() {
		return mCareBaby;
	}

	public TextView getmWho() {
		return mWho;
	}

	public TextView getmDelete() {
		return mDelete;
	}

	/**
	 * Returns the photo view that anchors the layout: the name, care and birth lines are placed to
	 * its right and the divider below it.
	 */
	public RoundedImageView getmUserCirclePhoto() {
		return mUserCirclePhoto;
	}

	public TextView getmRole() {
		return mRole;
	}

	public RoundedImageView getmBabyCirclePhoto() {
		return mBabyCirclePhoto;
	}

	public Button getmVoice() {
		return mVoice;
	}

	private RoundedImageView mBabyCirclePhoto;
    private RoundedImageView mUserCirclePhoto;
    
    private LayoutParams mAvatarRLP;
    private LayoutParams mBirthRLP;
    private LayoutParams mCareBabyRLP;
    private LayoutParams mWhoRLP;
    private LayoutParams mDeleteRLP;
    private LayoutParams mRecordNoRLP;
    private LayoutParams mUserCirclePhotoRLP;
    private LayoutParams mRoleRLP;
    private LayoutParams mVoiceRLP;
    private LayoutParams mLineRLP;
    
    /**
     * White fill with a corner radius of 5 pixels, created during field initialization so each
     * constructor can configure it before installing it as the background.
     */
    private final GradientDrawable shapeSel = new GradientDrawable();
    
    
    @SuppressWarnings("deprecation")
	public BrisaniaFamilyMemberItem(Context context) {
        super(context);
        
        shapeSel.setCornerRadius(5.f);
        shapeSel.setColor(Color.parseColor("#FFFFFF"));
        
        setBackgroundDrawable(shapeSel);
       
        mContext = context;
        mAvatar = new TextView(context);
        mBirth = new TextView(context);
        mCareBaby = new TextView(context);
        mWho = new TextView(context);
        mDelete = new TextView(context);
        mRole = new TextView(context);
        mVoice = new Button(context);
        mLine = new ImageView(context);
        
        mUserCirclePhoto = new RoundedImageView(context);
        mUserCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mUserCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(3.0f));
        // mutateBackground(true) lets RoundedImageView round the view's background with the same
        // corner radius as the picture.
        mUserCirclePhoto.mutateBackground(true);

        mUserCirclePhotoRLP = new LayoutParams(BrisaniaHelper.px2dim(80), BrisaniaHelper.px2dim(80));

        // The id must be set before any rule below reads getId(), because addRule stores the int
        // at call time; an unset id would be View.NO_ID and the rule would point at nothing.
        mUserCirclePhoto.setId(ViewIdGenerator.getId());
        addView(mUserCirclePhoto, mUserCirclePhotoRLP);
        
        mWhoRLP = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        // The name starts at the photo's top edge, px2dim(15) to its right; mCareBaby and mBirth
        // copy this left edge through ALIGN_LEFT, so changing this margin moves the whole text
        // column.
        mWhoRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mWhoRLP.addRule(RelativeLayout.ALIGN_TOP, mUserCirclePhoto.getId());
        mWhoRLP.leftMargin = BrisaniaHelper.px2dim(15.0f);
        mWho.setTextSize(BrisaniaHelper.px2sp(20));
        mWho.setTextColor(Color.parseColor("#5FA863"));
        mWho.setId(ViewIdGenerator.getId());
        
        addView(mWho, mWhoRLP);
        
        mCareBabyRLP = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        // RIGHT_OF and ALIGN_LEFT both set the left edge, and RelativeLayout applies ALIGN_LEFT
        // after RIGHT_OF, so the care line starts exactly at mWho's left edge, with no margin of
        // its own.
        mCareBabyRLP.addRule(RelativeLayout.BELOW, mWho.getId());
        mCareBabyRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mCareBabyRLP.addRule(RelativeLayout.ALIGN_LEFT, mWho.getId());
        mCareBaby.setTextSize(BrisaniaHelper.px2sp(15.0f));
        mCareBaby.setTextColor(Color.parseColor("#333333"));
        mCareBaby.setId(ViewIdGenerator.getId());
        
        addView(mCareBaby, mCareBabyRLP);
        
        mBirthRLP = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        mBirthRLP.addRule(RelativeLayout.BELOW, mCareBaby.getId());
        mBirthRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mBirthRLP.addRule(RelativeLayout.ALIGN_LEFT, mWho.getId());
        
        mBirth.setId(ViewIdGenerator.getId());
        // Starts as GONE, so it takes no space below the care line until a caller makes it visible
        // through getmBirth.
        mBirth.setVisibility(View.GONE);
        // The cake drawable sits left of the text at its intrinsic size, separated from the text
        // by the compound drawable padding set next.
        mBirth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.birthday_cake), null, null, null);
        mBirth.setCompoundDrawablePadding(BrisaniaHelper.px2dip(5.0f));
        mBirth.setTextSize(BrisaniaHelper.px2sp(15.0f));
        mBirth.setTextColor(Color.parseColor("#999999"));
        addView(mBirth, mBirthRLP);
        
        mRoleRLP = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        // The badge is pinned to the right edge with only a top margin; it has no rule tying it to
        // the text column.
        mRoleRLP.topMargin = BrisaniaHelper.px2dip(10.0F);
        mRoleRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mRole.setTextSize(BrisaniaHelper.px2sp(20.0f));
        mRole.setBackgroundResource(R.drawable.pic_family_role);
        mRole.setTextColor(Color.parseColor("#FFFFFF"));
        mRole.setGravity(Gravity.CENTER);
        mRole.setId(ViewIdGenerator.getId());
        mRole.setPadding(BrisaniaHelper.px2dip(20.0f), BrisaniaHelper.px2dip(10.0f), BrisaniaHelper.px2dip(20.0f), BrisaniaHelper.px2dip(10.0f));
        addView(mRole, mRoleRLP);
        
        mDeleteRLP = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        // mDelete shares the right edge with mRole but is centered vertically; since it is added
        // after mRole, it draws over the badge wherever the two overlap.
        mDeleteRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mDeleteRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mDelete.setId(ViewIdGenerator.getId());
        mDelete.setPadding(BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(20.0F));
        mDelete.setTextSize(BrisaniaHelper.px2sp(20.0F));
        mDelete.setTextColor(Color.parseColor("#FFFFFF"));
        mDelete.setGravity(Gravity.CENTER);
        // Starts hidden; callers reveal it through getmDelete.
        mDelete.setVisibility(View.GONE);
        // The selector is built from a white color, a red color and a radius of 3. Which one is
        // shown in which state depends on BrisaniaHelper.
        mDelete.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#FFFFFF", "#D22424", 3));
        addView(mDelete, mDeleteRLP);
        
        // Divider line below the photo
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(getResources().getColor(R.color.rgb_225_225_225));
        // The divider is anchored to the photo rather than the text lines, so its position depends
        // only on the photo's px2dim(80) height plus the px2dim(20) top margin.
        LayoutParams imageRLP = new LayoutParams(LayoutParams.MATCH_PARENT,BrisaniaHelper.px2dip(1.0f));
        imageRLP.addRule(RelativeLayout.BELOW, mUserCirclePhoto.getId());
        imageRLP.topMargin = BrisaniaHelper.px2dim(20);
        addView(imageView, imageRLP);
        // Bottom padding is zero, so nothing pads the row below the divider.
        setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(15),  BrisaniaHelper.px2dim(0));
    }

    /**
     * Used when the view is inflated from XML; it sets only the background, so no child exists and
     * each getter returns null until initView is called.
     */
    public BrisaniaFamilyMemberItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        shapeSel.setCornerRadius(5.f);
        shapeSel.setColor(Color.parseColor("#FFFFFF"));
        
        setBackgroundDrawable(shapeSel);
    }

    @SuppressWarnings("deprecation")
	public BrisaniaFamilyMemberItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        shapeSel.setCornerRadius(5.f);
        shapeSel.setColor(Color.parseColor("#FFFFFF"));
        
        setBackgroundDrawable(shapeSel);
    }
    
    /**
     * Adds the same children and rules as the one-argument constructor, for rows created through
     * the AttributeSet constructors. Each call creates a new set of children, adds them and
     * repoints the fields, so it is meant to run once per instance.
     */
    public void initView(Context context){
        mContext = context;
        mAvatar = new TextView(context);
        mBirth = new TextView(context);
        mCareBaby = new TextView(context);
        mWho = new TextView(context);
        mDelete = new TextView(context);
        mRole = new TextView(context);
        mVoice = new Button(context);
        mLine = new ImageView(context);
        
        mUserCirclePhoto = new RoundedImageView(context);
        mUserCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mUserCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(3.0f));
        mUserCirclePhoto.mutateBackground(true);

        mUserCirclePhotoRLP = new LayoutParams(BrisaniaHelper.px2dim(80), BrisaniaHelper.px2dim(80));
        mUserCirclePhoto.setId(ViewIdGenerator.getId());
        addView(mUserCirclePhoto, mUserCirclePhotoRLP);
        
        mWhoRLP = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        mWhoRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mWhoRLP.addRule(RelativeLayout.ALIGN_TOP, mUserCirclePhoto.getId());
        mWhoRLP.leftMargin = BrisaniaHelper.px2dim(15.0f);
        mWho.setTextSize(BrisaniaHelper.px2sp(20));
        mWho.setTextColor(Color.parseColor("#5FA863"));
        mWho.setId(ViewIdGenerator.getId());
        
        addView(mWho, mWhoRLP);
        
        mCareBabyRLP = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        mCareBabyRLP.addRule(RelativeLayout.BELOW, mWho.getId());
        mCareBabyRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mCareBabyRLP.addRule(RelativeLayout.ALIGN_LEFT, mWho.getId());
        mCareBaby.setTextSize(BrisaniaHelper.px2sp(15.0f));
        mCareBaby.setTextColor(Color.parseColor("#333333"));
        mCareBaby.setId(ViewIdGenerator.getId());
        
        addView(mCareBaby, mCareBabyRLP);
        
        mBirthRLP = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        mBirthRLP.addRule(RelativeLayout.BELOW, mCareBaby.getId());
        mBirthRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
        mBirthRLP.addRule(RelativeLayout.ALIGN_LEFT, mWho.getId());
        
        mBirth.setId(ViewIdGenerator.getId());
        mBirth.setVisibility(View.GONE);
        mBirth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.birthday_cake), null, null, null);
        mBirth.setCompoundDrawablePadding(BrisaniaHelper.px2dip(5.0f));
        mBirth.setTextSize(BrisaniaHelper.px2sp(15.0f));
        mBirth.setTextColor(Color.parseColor("#999999"));
        addView(mBirth, mBirthRLP);
        
        mRoleRLP = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        mRoleRLP.topMargin = BrisaniaHelper.px2dip(10.0F);
        mRoleRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mRole.setTextSize(BrisaniaHelper.px2sp(20.0f));
        mRole.setBackgroundResource(R.drawable.pic_family_role);
        mRole.setTextColor(Color.parseColor("#FFFFFF"));
        mRole.setGravity(Gravity.CENTER);
        mRole.setId(ViewIdGenerator.getId());
        mRole.setPadding(BrisaniaHelper.px2dip(20.0f), BrisaniaHelper.px2dip(10.0f), BrisaniaHelper.px2dip(20.0f), BrisaniaHelper.px2dip(10.0f));
        addView(mRole, mRoleRLP);
        
        mDeleteRLP = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        mDeleteRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mDeleteRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mDelete.setId(ViewIdGenerator.getId());
        mDelete.setPadding(BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(20.0F), BrisaniaHelper.px2dip(20.0F));
        mDelete.setTextSize(BrisaniaHelper.px2sp(20.0F));
        mDelete.setTextColor(Color.parseColor("#FFFFFF"));
        mDelete.setGravity(Gravity.CENTER);
        mDelete.setVisibility(View.GONE);
        mDelete.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShapeColorSelector("#FFFFFF", "#D22424", 3));
        addView(mDelete, mDeleteRLP);
        
        // Divider line below the photo
        ImageView imageView = new ImageView(context);
        // The divider here uses rgb_240_240_240, while the one-argument constructor uses
        // rgb_225_225_225, so rows built through initView get a lighter line.
        imageView.setBackgroundColor(getResources().getColor(R.color.rgb_240_240_240));
        LayoutParams imageRLP = new LayoutParams(LayoutParams.MATCH_PARENT,BrisaniaHelper.px2dip(1.0f));
        imageRLP.addRule(RelativeLayout.BELOW, mUserCirclePhoto.getId());
        imageRLP.topMargin = BrisaniaHelper.px2dim(20);
        addView(imageView, imageRLP);
        setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(15),  BrisaniaHelper.px2dim(0));
    
    }
}
