package com.brisania.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meet.baby.R;

/**
 * Title bar used in layouts: a back arrow on the left and the title in the middle. Clicking the
 * arrow calls the OnLeftClickListener.
 */
public class TopView extends RelativeLayout {

	private ImageView mLeftBtn;
	private TextView mTitle;
	private OnLeftClickListener onLeftClickListener;

	public interface OnLeftClickListener {
		void leftClick();
	}

	public TopView(Context context) {
		super(context);
		init(context);
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		setBackgroundColor(Color.parseColor("#FFFFFF"));
		// Only a minimum; at density 3 it is 144px, and taller content can make the bar taller.
		setMinimumHeight((int) (48 * density));

		mLeftBtn = new ImageView(context);
		mLeftBtn.setImageResource(R.drawable.icon_return);
		mLeftBtn.setScaleType(ImageView.ScaleType.CENTER);
		int padding = (int) (12 * density);
		mLeftBtn.setPadding(padding, 0, padding, 0);
		mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onLeftClickListener != null) {
					onLeftClickListener.leftClick();
				}
			}
		});
		// Full bar height plus 12dp side padding gives the arrow a larger touch area than the icon
		// itself.
		LayoutParams leftLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftLP.addRule(ALIGN_PARENT_LEFT);
		leftLP.addRule(CENTER_VERTICAL);
		addView(mLeftBtn, leftLP);

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.parseColor("#333333"));
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine(true);
		LayoutParams titleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred on the whole bar, not on the space right of the arrow.
		titleLP.addRule(CENTER_IN_PARENT);
		addView(mTitle, titleLP);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setOnLeftClickListener(OnLeftClickListener listener) {
		onLeftClickListener = listener;
	}
}
