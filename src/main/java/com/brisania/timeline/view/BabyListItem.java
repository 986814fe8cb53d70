/*
 * Builds one row of a baby list: a fixed-height inner RelativeLayout centred in the row holds a
 * single-line white name text in the middle and a white delete label at the right edge that starts
 * hidden. Every view is created and styled in the constructor, and callers reach the child views
 * through the getters to set their text or change the delete label's visibility.
 */
package com.brisania.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

/**
 * <p>
 * recording baby's some information.
 * </p>
 * 
 */
public class BabyListItem extends RelativeLayout {

    private Context mContext;

    private TextView mSayTime;
    
    private TextView mWho;

    private TextView mDelete;
    private Button mCheck;

    public TextView getmCheck() {
		return mCheck;
	}
    private TextView mRecordNo;

    /** baby's birthday */
    private TextView mBirth;

    /** rounded baby head photo holder */
    private RoundedImageView mBabyCirclePhoto;

    /** a layout to recording some baby's information */
    private final RelativeLayout mDiaryInfoLayout;

    private final RelativeLayout.LayoutParams mDiaryInfoLayoutRLP;
    
    private RelativeLayout.LayoutParams mSayTimeRLP;
    private RelativeLayout.LayoutParams mWhoRLP;
    private RelativeLayout.LayoutParams mCheckRLP;
    private RelativeLayout.LayoutParams mDeleteRLP;
    private RelativeLayout.LayoutParams mBabyCirclePhotoRLP;

    public TextView getmBirth() {
		return mBirth;
	}


	public TextView getmSayTime() {
		return mSayTime;
	}
	public TextView getmWho() {
		return mWho;
	}

	public TextView getmDelete() {
		return mDelete;
	}

	public TextView getmRecordNo() {
		return mRecordNo;
	}


	public RoundedImageView getmBabyCirclePhoto() {
		return mBabyCirclePhoto;
	}


	public RelativeLayout getmDiaryInfoLayout() {
		return mDiaryInfoLayout;
	}


	public BabyListItem(Context context) {
        super(context);
        mContext = context;
        mBirth = new TextView(context);
        mSayTime = new TextView(context);
        mWho = new TextView(context);
        mDelete = new TextView(context);
        mCheck = new Button(context);
        mRecordNo = new TextView(context);
        mDiaryInfoLayout = new RelativeLayout(context);

        // The inner layout's height is fixed at px2dim(50.0f) rather than wrapping content, so
        // every row keeps the same height whatever the text.
        mDiaryInfoLayoutRLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                BrisaniaHelper.px2dim(50.0f));
        mDiaryInfoLayoutRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);

        mSayTimeRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mSayTimeRLP.leftMargin = BrisaniaHelper.px2dip(20.0f);
        mSayTime.setTextSize(BrisaniaHelper.px2sp(25.0f));
        mSayTime.setTextColor(Color.parseColor("#333333"));
        mSayTime.setId(ViewIdGenerator.getId());
        
        mWhoRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mWhoRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mWho.setTextSize(BrisaniaHelper.px2sp(30.0f));
        // Single line keeps a long name from wrapping past the fixed height of the inner layout.
        mWho.setSingleLine(true);
        // Both colours passed are the same white, so the name keeps one colour whichever of the
        // two the helper applies.
        mWho.setTextColor(BrisaniaHelper.BrisaniaColorList("#FFFFFF","#FFFFFF"));
        mWho.setId(ViewIdGenerator.getId());
        mDiaryInfoLayout.addView(mWho, mWhoRLP);
        
        mCheckRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        mCheckRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mCheckRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCheckRLP.rightMargin = BrisaniaHelper.px2dim(15.0f);
        mCheck.setTextSize(BrisaniaHelper.px2sp(15.0f));
        mCheck.setBackgroundDrawable(BrisaniaHelper.BrisaniaFocusedDrawableList(mContext, R.drawable.icon_choice, R.drawable.icon_right));
        mCheck.setTextColor(Color.parseColor("#999999"));
        mCheck.setId(ViewIdGenerator.getId());
        
        mDeleteRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        mDeleteRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        // Pinned to the right edge and vertically centred within the fixed-height inner layout.
        mDeleteRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mDelete.setId(ViewIdGenerator.getId());
        mDelete.setPadding(BrisaniaHelper.px2dim(10.0f),
        		BrisaniaHelper.px2dim(10.0f),BrisaniaHelper.px2dim(10.0f),BrisaniaHelper.px2dim(10.0f));
        mDelete.setTextSize(BrisaniaHelper.px2sp(25.0f));
        mDelete.setTextColor(Color.parseColor("#FFFFFF"));
        mDelete.setText(R.string.app_delete);
        // Starts GONE, so it is neither drawn nor measured until a caller makes it visible through
        // getmDelete().
        mDelete.setVisibility(View.GONE);
        mDiaryInfoLayout.addView(mDelete, mDeleteRLP);

        // Row height is the inner layout's 50 plus 5 above and 5 below, all in px2dim units; the
        // 15 at each side narrows the full-width inner layout.
        setPadding(BrisaniaHelper.px2dim(15.0f), BrisaniaHelper.px2dim(5.0f),
                BrisaniaHelper.px2dim(15.0f), BrisaniaHelper.px2dim(5.0f));

    }
}
