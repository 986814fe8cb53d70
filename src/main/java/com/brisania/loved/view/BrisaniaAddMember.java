/*
 * Builds a white, round-cornered member row: an avatar square fixed at the top-left, the name
 * beside it at mid-height, and a care-baby line under the name. The constructor also creates and
 * styles a birthday line, a role label and a delete label, each with layout params of its own,
 * plus a Button, and hands these out through getters. As in the other rows, every anchor gets a
 * ViewIdGenerator id before any rule refers to it.
 */
package com.brisania.loved.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

@SuppressWarnings("deprecation")
public class BrisaniaAddMember extends RelativeLayout {

	/**
	 * Getters return the children built in the constructor, so outside code can set their text,
	 * images and visibility.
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

	private RelativeLayout.LayoutParams mWhoRLP;
	private RelativeLayout.LayoutParams mVoiceRLP;
	private RelativeLayout.LayoutParams mRecordNoRLP;
	/**
	 * Initialized with the field, so it exists before the constructor gives it a radius and color
	 * and uses it as the row background.
	 */
	private final GradientDrawable shapeSel = new GradientDrawable();

	private Context mContext;

	private TextView mAvatar;
	private TextView mBirth;
	// 关照宝宝
	private TextView mCareBaby;
	private RelativeLayout.LayoutParams mCareBabyRLP;
	// 记录人,姓名
	private TextView mWho;

	// 删除
	private TextView mDelete;
	private RelativeLayout.LayoutParams mDeleteRLP;
	// 关系身份
	private TextView mRole;
	private RelativeLayout.LayoutParams mRoleRLP;
	// 语音播放控件
	private Button mVoice;

	// 记录用户头像
	private RoundedImageView mUserCirclePhoto;
	// 关注宝宝头像
	private RoundedImageView mBabyCirclePhoto;
	private RelativeLayout.LayoutParams mUserCirclePhotoRLP;

	private RelativeLayout.LayoutParams mBirthRLP;

	@SuppressWarnings("deprecation")
	public BrisaniaAddMember(Context context) {
		super(context);
		shapeSel.setCornerRadius(5);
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

		mUserCirclePhoto = new RoundedImageView(context);
		mUserCirclePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mUserCirclePhoto.setCornerRadius((float) BrisaniaHelper.px2dim(3));
		mUserCirclePhoto.mutateBackground(true);

		// The avatar is a px2dim(80) square with no position rules, so it sits at the top-left of
		// the padded area; later rules anchor on its id.
		mUserCirclePhotoRLP = new RelativeLayout.LayoutParams(
				BrisaniaHelper.px2dim(80), BrisaniaHelper.px2dim(80));
		mUserCirclePhoto.setId(ViewIdGenerator.getId());
		addView(mUserCirclePhoto, mUserCirclePhotoRLP);

		// 记录人名称
		mWhoRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mWhoRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
		mWhoRLP.addRule(CENTER_VERTICAL);
		mWhoRLP.leftMargin = BrisaniaHelper.px2dim(15);
		mWho.setTextSize(BrisaniaHelper.px2sp(20));
		mWho.setTextColor(Color.parseColor("#5FA863"));
		mWho.setId(ViewIdGenerator.getId());
		addView(mWho, mWhoRLP);
		// 关照宝宝
		mCareBabyRLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// RelativeLayout applies ALIGN_LEFT after RIGHT_OF, so this line's left edge ends up
		// matching the name's, including the name's px2dim(15) margin.
		mCareBabyRLP.addRule(BELOW, mWho.getId());
		mCareBabyRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
		mCareBabyRLP.addRule(ALIGN_LEFT, mWho.getId());
		mCareBaby.setTextSize(BrisaniaHelper.px2sp(15));
		mCareBaby.setTextColor(Color.parseColor("#333333"));
		mCareBaby.setId(ViewIdGenerator.getId());
		addView(mCareBaby, mCareBabyRLP);
		// 生日,默认隐藏且不加入布局
		mBirthRLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mBirthRLP.addRule(BELOW, mCareBaby.getId());
		mBirthRLP.addRule(RelativeLayout.RIGHT_OF, mUserCirclePhoto.getId());
		mBirthRLP.addRule(ALIGN_LEFT, mWho.getId());
		mBirth.setId(ViewIdGenerator.getId());
		mBirth.setVisibility(View.GONE);
		// The birthday_cake drawable goes left of the text at its intrinsic size, with px2dip(5)
		// between icon and text.
		mBirth.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.birthday_cake), null, null, null);
		mBirth.setCompoundDrawablePadding(BrisaniaHelper.px2dip(5));
		mBirth.setTextSize(BrisaniaHelper.px2sp(15));
		mBirth.setTextColor(Color.parseColor("#999999"));

		// 关系身份
		mRoleRLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The role label is set to sit at the right edge at mid-height; its px2dip(20) padding
		// enlarges its area on every side.
		mRoleRLP.addRule(CENTER_VERTICAL);
		mRoleRLP.addRule(ALIGN_PARENT_RIGHT);
		mRole.setTextSize(BrisaniaHelper.px2sp(40));
		mRole.setTextColor(Color.parseColor("#5FA863"));
		mRole.setId(ViewIdGenerator.getId());
		mRole.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20),
				BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));

		// 删除
		mDeleteRLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The delete label gets the same right-edge, mid-height placement as the role label, and a
		// red rounded background from its own GradientDrawable.
		mDeleteRLP.addRule(CENTER_VERTICAL);
		mDeleteRLP.addRule(ALIGN_PARENT_RIGHT);
		GradientDrawable shapeDelete = new GradientDrawable();
		shapeDelete.setCornerRadius(5);
		shapeDelete.setColor(Color.parseColor("#D22424"));
		mDelete.setId(ViewIdGenerator.getId());
		mDelete.setPadding(BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20),
				BrisaniaHelper.px2dip(20), BrisaniaHelper.px2dip(20));
		mDelete.setTextSize(BrisaniaHelper.px2sp(40));
		mDelete.setTextColor(Color.parseColor("#999999"));
		mDelete.setBackgroundDrawable(shapeDelete);

		// Row padding is px2dim(15) left and right and px2dim(10) top and bottom; all positioned
		// children sit inside it.
		setPadding(BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(15), BrisaniaHelper.px2dim(10));
	}

}
