/*
 * Raises the top padding in the constructor so the bar sits below the bubble; the setters change
 * state and invalidate, and onDraw paints the bubble after the normal bar while tips are on and
 * the text is non-empty.
 */
package com.brisania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 拇指上方带文字提示气泡的 SeekBar。setSeekBarText 设置气泡文字；removeTips 隐藏气泡
 * （例如弹出对话框时），addTips 重新显示。气泡画在控件顶部预留的空间里。
 */
public class SeekBarWithTips extends SeekBar {

	private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bubbleRect = new RectF();
	private final int bubbleHeight;
	private final int bubblePadding;
	private final float radius;
	private String seekBarText = "";
	private boolean showTips = true;

	public SeekBarWithTips(Context context) {
		this(context, null);
	}

	public SeekBarWithTips(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public SeekBarWithTips(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// At density 2 the bubble is 48px high, the padding 16px and the corner radius 8px, so the
		// top padding grows by 48 + 8 = 56px.
		float density = getResources().getDisplayMetrics().density;
		bubbleHeight = (int) (24 * density);
		bubblePadding = (int) (8 * density);
		radius = 4 * density;
		bubblePaint.setColor(Color.parseColor("#CC000000"));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 顶部留出气泡的位置
		setPadding(getPaddingLeft(), getPaddingTop() + bubbleHeight + bubblePadding / 2, getPaddingRight(),
				getPaddingBottom());
	}

	public void setSeekBarText(String text) {
		// null becomes empty text, which hides the bubble.
		seekBarText = text == null ? "" : text;
		invalidate();
	}

	public void addTips() {
		showTips = true;
		invalidate();
	}

	public void removeTips() {
		showTips = false;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!showTips || seekBarText.length() == 0) {
			return;
		}
		float thumbX;
		Drawable thumb = getThumb();
		if (thumb != null && !thumb.getBounds().isEmpty()) {
			thumbX = getPaddingLeft() - getThumbOffset() + thumb.getBounds().exactCenterX();
		} else {
			int available = getWidth() - getPaddingLeft() - getPaddingRight();
			thumbX = getPaddingLeft() + (getMax() > 0 ? available * getProgress() / (float) getMax() : 0);
		}
		float textWidth = textPaint.measureText(seekBarText);
		float half = textWidth / 2 + bubblePadding;
		// Keeps the bubble inside the view: thumbX 10 with half 30 gives left max(0, min(w − 60,
		// −20)) = 0; text wider than the view still starts at 0.
		float left = Math.max(0, Math.min(getWidth() - 2 * half, thumbX - half));
		bubbleRect.set(left, 0, left + 2 * half, bubbleHeight);
		canvas.drawRoundRect(bubbleRect, radius, radius, bubblePaint);
		// ascent is negative, so this baseline puts the text's vertical middle at the bubble's
		// middle.
		float baseline = bubbleHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(seekBarText, bubbleRect.centerX(), baseline, textPaint);
	}
}
