/*
 * Builds one comment row in code. A square rounded photo sits on the left, the speaker's name to
 * its right with the time beneath, and the message follows the name on the same text baseline. A
 * nested ListView sits below the message. All of these are inside an inner RelativeLayout centred
 * within this white, padded outer layout. Ids are generated for the photo, name, time and message
 * views before any rule reads them.
 */
package com.brisania.event.view;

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

public class EventItem extends RelativeLayout{
	private Context mContext;

	private TextView mAvatar;
	private TextView mBirth;
	private TextView mSayTime;
	private TextView mWhoSay;
	private TextView mMessage;
	private TextView mPermission;
	private TextView mRecordNo;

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

	private RelativeLayout mDiaryInfoLayout;
	private RelativeLayout.LayoutParams mDiaryInfoLayoutRLP;

	private RelativeLayout.LayoutParams mPermissionRLP;
	private RelativeLayout.LayoutParams mRecordNoRLP;
	private RelativeLayout.LayoutParams mAvatarRLP;
	private RelativeLayout.LayoutParams mBirthRLP;
	private RelativeLayout.LayoutParams mVoiceRLP;
	private RoundedImageView mUserCirclePhoto;
	private RelativeLayout.LayoutParams mUserCirclePhotoRLP;

	private RelativeLayout.LayoutParams mWhoSayRLP;
	private RelativeLayout.LayoutParams mSayTimeRLP;
	private Button mVoice;
	private RelativeLayout.LayoutParams mMessageRLP;

	private RoundedImageView mBabyCirclePhoto;
	private ListView mCommListView;
	private RelativeLayout.LayoutParams mCommListViewRLP;

	/**
	 * Each row owns its own GradientDrawable, so a colour change on one row's background does not
	 * reach another row.
	 */
	private GradientDrawable shapeSel = new GradientDrawable();
	
	
	public EventItem(Context context) {
		super(context);// 调用父类构造方法把参数传递
		shapeSel.setColor(Color.parseColor("#FFFFFF"));
		this.setBackgroundDrawable(shapeSel);
		mContext = context;
		mAvatar = new TextView(context);
		mBirth = new TextView(context);
		mSayTime = new TextView(context);
		mWhoSay = new TextView(context);
		// The field is typed TextView, so MessageAction must be a TextView subclass for this
		// assignment to compile.
		mMessage = new MessageAction(context);
		mPermission = new TextView(context);
		mRecordNo = new TextView(context);
		mVoice = new Button(context);
		mUserCirclePhoto = new RoundedImageView(context);
		mUserCirclePhoto.setId(ViewIdGenerator.getId());
		mSayTime.setId(ViewIdGenerator.getId());
		mWhoSay.setId(ViewIdGenerator.getId());
		mMessage.setId(ViewIdGenerator.getId());
		mDiaryInfoLayout = new RelativeLayout(context);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the inner layout is full width, as tall as
		// its content, and centred in the row.
		mDiaryInfoLayoutRLP = new RelativeLayout.LayoutParams(-1, -2);
		mDiaryInfoLayoutRLP.addRule(CENTER_IN_PARENT);
		this.addView(mDiaryInfoLayout, mDiaryInfoLayoutRLP);

		mUserCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mUserCirclePhoto.setCornerRadius((float) 3);
		mUserCirclePhoto.mutateBackground(true);
		// The photo is a fixed square of px2dip(85), written as 70 + 15. The name and time rules
		// below align to its right edge.
		mUserCirclePhotoRLP = new RelativeLayout.LayoutParams(BrisaniaHelper.px2dip(70 + 15),
				BrisaniaHelper.px2dip(70 + 15));
		mDiaryInfoLayout.addView(mUserCirclePhoto, mUserCirclePhotoRLP);

		mWhoSayRLP = new RelativeLayout.LayoutParams(-2, -2);
		mWhoSayRLP.addRule(RIGHT_OF, mUserCirclePhoto.getId());
		// ALIGN_TOP puts the name's top edge level with the photo's top, and the left margin
		// separates the name from the photo.
		mWhoSayRLP.addRule(ALIGN_TOP, mUserCirclePhoto.getId());
		mWhoSayRLP.leftMargin = BrisaniaHelper.px2dip(20);
		mWhoSay.setTextSize(BrisaniaHelper.px2sp(25));
		mWhoSay.setTextColor(Color.parseColor("#5184B9"));
		mDiaryInfoLayout.addView(mWhoSay, mWhoSayRLP);

		mSayTimeRLP = new RelativeLayout.LayoutParams(-2, -2);
		// The time gets the same RIGHT_OF rule and left margin as the name, so the two start at
		// one x position, with the time placed under the name.
		mSayTimeRLP.addRule(BELOW, mWhoSay.getId());
		mSayTimeRLP.addRule(RIGHT_OF, mUserCirclePhoto.getId());
		mSayTimeRLP.leftMargin = BrisaniaHelper.px2dip(20);
		mSayTime.setTextSize(BrisaniaHelper.px2sp(15));
		mSayTime.setTextColor(Color.parseColor("#333333"));
		mDiaryInfoLayout.addView(mSayTime, mSayTimeRLP);

		mMessageRLP = new RelativeLayout.LayoutParams(-2, -2);
		// ALIGN_BASELINE plus RIGHT_OF put the message directly after the name with their text
		// baselines lined up, and no margin separates them.
		mMessageRLP.addRule(ALIGN_BASELINE, mWhoSay.getId());
		mMessageRLP.addRule(RIGHT_OF, mWhoSay.getId());
		mMessage.setTextSize(BrisaniaHelper.px2sp(20));
		mMessage.setTextColor(Color.parseColor("#333333"));
		mDiaryInfoLayout.addView(mMessage, mMessageRLP);
		// Measure with an AT_MOST height so the list shows all rows inside a scrolling parent
		mCommListView = new ListView(context){
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// 2^29 - 1 is the largest size that fits beside the two mode bits. The parent's
				// heightMeasureSpec is ignored, so the list reports the height of all its rows.
				int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST);
				super.onMeasure(widthMeasureSpec, expandSpec);
			}
		};
		mCommListViewRLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// mMessage follows mWhoSay, which follows the photo. Aligning to the message's left edge
		// therefore indents the list past both the photo and the name.
		mCommListViewRLP.addRule(RelativeLayout.BELOW, mMessage.getId());
		mCommListViewRLP.addRule(RelativeLayout.ALIGN_LEFT, mMessage.getId());
		
		// The list is added beside the message with the BELOW and ALIGN_LEFT rules prepared above.
		mDiaryInfoLayout.addView(mCommListView, mCommListViewRLP);
		// This padding belongs to the outer layout and insets the centred inner layout by
		// px2dip(20) on every side.
		this.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));
		}

}
