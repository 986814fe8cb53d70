/*
 * A settings row laid out as a RelativeLayout: a full-width label on the left and a single-line
 * EditText pinned to the right edge, both centred vertically. The constructor creates both
 * children in that order and gives each an id from ViewIdGenerator, so later relative rules can
 * refer to them. addAvatar adds a RoundedImageView sized from a bitmap resource and pushes the
 * label text right to make room for it. setIconLeft and addAvatar both replace the label's
 * compound drawables, so whichever runs last decides which icons the label shows. The getters
 * return the child views for callers to fill in or observe.
 */
package com.brisania.setting.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widgets.BrisaniaRelativeLayout;
import com.brisania.xutils.ViewIdGenerator;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

public class SettingEditItem extends BrisaniaRelativeLayout {

	Context mContext;

	private final RelativeLayout.LayoutParams mTextViewRLP;
	private final RelativeLayout.LayoutParams mEditTextRLP;
	private RelativeLayout.LayoutParams mAvatarRLP;
	private TextView mTextView;
	private EditText mEditText;
	private RoundedImageView mAvatar;
	private final GradientDrawable bgShape;

	/**
	 * Copied from the constructor flag and applied to mEditText once; changing this field later
	 * does not change the view's enabled state.
	 */
	private boolean EditTextEnabled;

	private Intent intent;

	public EditText getmEditText() {
		return mEditText;
	}

	public RoundedImageView getmAvatar() {
		return mAvatar;
	}

	public TextView getmTextView() {
		return mTextView;
	}

	public SettingEditItem(Context context, int mText, boolean mEditTextEnabled) {
		super(context);
		this.mContext = context;
		this.EditTextEnabled = mEditTextEnabled;

		// 左侧文本
		mTextView = new TextView(mContext);
		mTextView.setTextSize(BrisaniaHelper.px2sp(25));
		mTextView.setTextColor(Color.parseColor("#000000"));
		// -1 means no label text; any other value goes to setText(int) and must be a valid string
		// resource id, or the resource lookup throws.
		if (mText != -1) {
			mTextView.setText(mText);
		}
		// The id lets addAvatar attach an ALIGN_BASELINE rule to this label.
		mTextView.setId(ViewIdGenerator.getId());
		mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// With MATCH_PARENT the label spans the whole row, so the EditText added after it overlaps
		// the label's right part instead of sitting beside it.
		mTextViewRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTextViewRLP.addRule(RelativeLayout.CENTER_VERTICAL);

		addView(mTextView, mTextViewRLP);

		// 右侧输入框
		mEditText = new EditText(mContext);
		mEditText.setTextSize(BrisaniaHelper.px2sp(25));
		mEditText.setTextColor(Color.parseColor("#000000"));
		mEditText.setEnabled(EditTextEnabled);
		mEditText.setSingleLine(true);
		// The minimum width is a quarter of BrisaniaHelper.screenWidth, so an empty field keeps a
		// fixed width; for example, screenWidth 1080 gives 270.
		mEditText.setMinimumWidth(BrisaniaHelper.screenWidth / 4);
		mEditText.setId(ViewIdGenerator.getId());
		mEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Zero padding and a transparent background remove the EditText's default inset and
		// underline, so its text lines up with the row's own padding.
		mEditText.setPadding(0, 0, 0, 0);
		mEditText.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		mEditTextRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mEditTextRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		mEditTextRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(mEditText, mEditTextRLP);

		// 背景框
		bgShape = new GradientDrawable();
		bgShape.setColor(Color.parseColor("#FFFFFF"));
		bgShape.setSize(BrisaniaHelper.screenWidth, BrisaniaHelper.px2dip(5));
		// The row's padding is applied after both children are added and insets them equally on
		// all four sides.
		this.setPadding(BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10),
				BrisaniaHelper.px2dim(10), BrisaniaHelper.px2dim(10));

	}

	/**
	 * 设置文本框左侧图标
	 * 
	 * @param iconResId
	 */
	public void setIconLeft(int iconResId) {
		// Uses intrinsic bounds, so each drawable is drawn at its natural size. The call replaces
		// every compound drawable set earlier, including those set by addAvatar.
		mTextView.setCompoundDrawablesWithIntrinsicBounds(mContext
				.getResources().getDrawable(iconResId), null, mContext
				.getResources().getDrawable(R.drawable.icon_particular), null);
	}

	/**
	 * 添加头像
	 */
	public void addAvatar() {
		// The decoded bitmap is used only to read its pixel width and height, which size the
		// avatar slot and the label's left padding.
		Bitmap BitmapOrg = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.icon_more_change);
		mAvatar = new RoundedImageView(mContext);
		mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mAvatarRLP = new RelativeLayout.LayoutParams(BitmapOrg.getWidth(),
				BitmapOrg.getHeight());
		mAvatarRLP.addRule(RelativeLayout.CENTER_VERTICAL);
		// The avatar is aligned to the label's baseline through the id set in the constructor.
		mAvatarRLP.addRule(RelativeLayout.ALIGN_BASELINE, mTextView.getId());
		// The label's left padding is the bitmap width plus px2dip(20), so its text starts after
		// the avatar. The call also sets the top, right and bottom padding to zero.
		mTextView.setPadding(BitmapOrg.getWidth()
				+ BrisaniaHelper.px2dip(20), 0, 0, 0);
		// Only icon_particular is kept, at the label's end; any left icon set by setIconLeft is
		// removed.
		mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext
				.getResources().getDrawable(R.drawable.icon_particular), null);
		addView(mAvatar, mAvatarRLP);

	}

	/**
	 * A TextView that draws a stroke along its bottom edge with a gradient shader before its text.
	 * The Paint is kept in a field so it is reused across draws.
	 */
	private class QTextView extends TextView {

		private int sroke_width = 1;
		private Paint paint = new Paint();

		public QTextView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// 设置渐变
			Shader mShader = new LinearGradient(0, getHeight() / 4, 0,
					getHeight() - getHeight() / 4, new int[] {
							Color.parseColor("#E0E0E0"),
							Color.parseColor("#D0D0D0"),
							Color.parseColor("#E0E0E0") }, null,
					Shader.TileMode.MIRROR);// 一个材质,打造出一个线性梯度沿著一条线。
			// The gradient runs vertically from a quarter of the height to three quarters,
			// mirrored outside that range. For height 100 that is y 25 to 75, and the line is
			// drawn at y 99.
			paint.setShader(mShader);
			// 绘制渐变
			canvas.drawLine(0, getHeight() - sroke_width, getWidth(),
					getHeight() - sroke_width, paint);
			// The super call comes after the line, so the text is painted over it.
			super.onDraw(canvas);
		}
	}
}
