package com.brisania.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * 带删除图标的输入框：有文字且获得焦点时在右侧显示删除图标，点击图标清空文字。
 * 构造参数 resource 是删除图标的 drawable 资源 id（Integer），为 null 时不显示图标；
 * radiusArray 不为 null 时使用该圆角的白色背景。
 */
public class DelEditText extends AutoCompleteTextView {

	private Drawable mDelDrawable;

	public DelEditText(Context context, Object resource, float[] radiusArray) {
		super(context);
		if (resource instanceof Integer && ((Integer) resource) != 0) {
			mDelDrawable = context.getResources().getDrawable((Integer) resource);
		} else if (resource instanceof Drawable) {
			mDelDrawable = (Drawable) resource;
		}
		if (radiusArray != null) {
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadii(radiusArray);
			bg.setColor(Color.WHITE);
			setBackgroundDrawable(bg);
		}
		init();
	}

	public DelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (mDelDrawable != null) {
			mDelDrawable.setBounds(0, 0, mDelDrawable.getIntrinsicWidth(), mDelDrawable.getIntrinsicHeight());
		}
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDelIcon();
			}
		});
		updateDelIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDelIcon();
	}

	/** 只在获得焦点且有文字时显示删除图标 */
	private void updateDelIcon() {
		Drawable[] ds = getCompoundDrawables();
		boolean visible = mDelDrawable != null && isFocused() && length() > 0;
		setCompoundDrawables(ds[0], ds[1], visible ? mDelDrawable : null, ds[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点击落在右侧图标范围内
			int iconLeft = getWidth() - getPaddingRight() - getCompoundDrawables()[2].getBounds().width();
			if (event.getX() >= iconLeft && event.getX() <= getWidth()) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
