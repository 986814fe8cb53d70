package com.brisania.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: a left button, the title in the middle and a right button.
 * <p>
 * Each constructor argument may be a resource id (a drawable becomes the button's icon, a string
 * its text), a Drawable, a CharSequence, or null to leave that part out (a null button is hidden).
 * Until onLeftClicked is given a listener the left button finishes the activity.
 */
public class BrisaniaTop extends RelativeLayout {

	protected Context mContext;
	protected TextView mLeftBtn;
	protected TextView midText;
	protected TextView mRightBtn;

	private OnClickListener mLeftListener;

	public BrisaniaTop(Context context, Object mTopLeftObj, Object text, Object mTopRightObj) {
		super(context);
		mContext = context;
		init();
		// The buttons are set after init, which has already made them and given them their layout
		// rules.
		setButton(mLeftBtn, mTopLeftObj, true);
		setTitle(text);
		setButton(mRightBtn, mTopRightObj, false);
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		int height = (int) (48 * density);
		int padding = (int) (12 * density);
		setBackgroundColor(Color.parseColor("#FFFFFF"));
		setMinimumHeight(height);

		mLeftBtn = new TextView(mContext);
		// Generated ids let midText use RIGHT_OF and LEFT_OF with the buttons, so both buttons are
		// added before it.
		mLeftBtn.setId(View.generateViewId());
		mLeftBtn.setGravity(Gravity.CENTER);
		mLeftBtn.setPadding(padding, 0, padding, 0);
		mLeftBtn.setTextColor(Color.parseColor("#333333"));
		mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// The listener is read at click time, so onLeftClicked works whenever it is called.
		// Without one, the bar finishes the activity if its context is an Activity.
		mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeftListener != null) {
					mLeftListener.onClick(v);
				} else if (mContext instanceof Activity) {
					((Activity) mContext).finish();
				}
			}
		});
		LayoutParams leftLP = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		leftLP.addRule(ALIGN_PARENT_LEFT);
		leftLP.addRule(CENTER_VERTICAL);
		addView(mLeftBtn, leftLP);

		mRightBtn = new TextView(mContext);
		mRightBtn.setId(View.generateViewId());
		mRightBtn.setGravity(Gravity.CENTER);
		mRightBtn.setPadding(padding, 0, padding, 0);
		mRightBtn.setTextColor(Color.parseColor("#5FA863"));
		mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LayoutParams rightLP = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		rightLP.addRule(ALIGN_PARENT_RIGHT);
		rightLP.addRule(CENTER_VERTICAL);
		addView(mRightBtn, rightLP);

		midText = new TextView(mContext);
		midText.setGravity(Gravity.CENTER);
		midText.setSingleLine(true);
		midText.setTextColor(Color.parseColor("#333333"));
		midText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutParams midLP = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		midLP.addRule(CENTER_IN_PARENT);
		// Centred, but kept between the two buttons so a long title does not run over them.
		midLP.addRule(RIGHT_OF, mLeftBtn.getId());
		midLP.addRule(LEFT_OF, mRightBtn.getId());
		addView(midText, midLP);
	}

	/**
	 * Puts obj on the button: an icon (on the left side of the left button, the right side of the
	 * right one) or a text. null hides the button.
	 */
	private void setButton(TextView button, Object obj, boolean left) {
		Drawable icon = null;
		CharSequence label = null;
		// An id that is not a resource is treated as null and hides the button. A string resource
		// becomes the label, and any other resource type is loaded as a drawable.
		if (obj instanceof Integer) {
			int id = (Integer) obj;
			String type = null;
			try {
				type = getResources().getResourceTypeName(id);
			} catch (Resources.NotFoundException e) {
				type = null;
			}
			if ("string".equals(type)) {
				label = getResources().getText(id);
			} else if (type != null) {
				icon = getResources().getDrawable(id);
			}
		} else if (obj instanceof Drawable) {
			icon = (Drawable) obj;
		} else if (obj instanceof CharSequence) {
			label = (CharSequence) obj;
		}

		if (icon == null && label == null) {
			// INVISIBLE rather than GONE, so the hidden button still takes its padded space in the
			// layout.
			button.setVisibility(View.INVISIBLE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		if (icon != null) {
			if (left) {
				button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			} else {
				button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			}
		}
		// A null label clears the text, so an icon-only button shows no text.
		button.setText(label);
	}

	/**
	 * Title from a string resource id or any text; other values leave it unchanged.
	 */
	public void setTitle(Object text) {
		if (text instanceof Integer) {
			// An Integer is taken as a string resource id; an id that is not a string resource
			// throws.
			midText.setText((Integer) text);
		} else if (text instanceof CharSequence) {
			midText.setText((CharSequence) text);
		} else if (text != null) {
			midText.setText(String.valueOf(text));
		}
	}

	public void setText(String text) {
		midText.setText(text);
	}

	public void setText(int resId) {
		midText.setText(resId);
	}

	public TextView getMidText() {
		return midText;
	}

	public TextView getmLeftBtn() {
		return mLeftBtn;
	}

	public TextView getmRightBtn() {
		return mRightBtn;
	}

	public void onLeftClicked(OnClickListener listener) {
		mLeftListener = listener;
	}

	public void onRightClicked(OnClickListener listener) {
		// The right button has no default action; this sets its click handler directly.
		mRightBtn.setOnClickListener(listener);
	}

	public void onTitleClicked(OnClickListener listener) {
		midText.setOnClickListener(listener);
	}
}
