package com.brisania.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that draws a grey 3px line along its bottom edge before its own content
 * (the RelativeLayout twin of BrisaniaLinearLayout).
 */
public class BrisaniaRelativeLayout extends RelativeLayout {

	private Paint paint = new Paint();

	public BrisaniaRelativeLayout(Context context) {
		super(context);
		// A layout without a background skips onDraw unless told otherwise.
		setWillNotDraw(false);
	}

	public BrisaniaRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A layout without a background skips onDraw unless told otherwise.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.parseColor("#D0D0D0"));
		paint.setStrokeWidth(3);
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);

		super.onDraw(canvas);
	}

}
