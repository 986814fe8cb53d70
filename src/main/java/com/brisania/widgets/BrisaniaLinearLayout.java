/*
 * Linear layout that draws a grey 3-pixel line along its bottom edge under its children. The line
 * is centred on y = height, so only about its upper 1.5 pixels fall inside the view.
 */
package com.brisania.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

public class BrisaniaLinearLayout extends LinearLayout {

	private Paint paint = new Paint();
	
	public BrisaniaLinearLayout(Context context) {
		super(context);
		// A layout without a background skips onDraw unless told otherwise.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.parseColor("#D0D0D0"));
		paint.setStrokeWidth(3);
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
		
		
		// The line is drawn before the view's own drawing and before the children, so any child
		// reaching the bottom edge covers it.
		super.onDraw(canvas);
	}

}
