/*
 * Input field whose rounded white background and grey bottom line are set up in onDraw. The
 * constructor passes the resource and eight corner radii to the DelEditText base and keeps the
 * radii, so each draw applies them to one reused GradientDrawable.
 */
package com.brisania.auth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.brisania.widgets.DelEditText;

public class QEditText extends DelEditText {
	/**
	 * Created once and reused, so drawing does not allocate a new drawable each time.
	 */
	private final GradientDrawable mGradientDrawable;
    /**
     * Eight values, x/y pairs for top-left, top-right, bottom-right and bottom-left; the array is
     * kept by reference and read again on every draw.
     */
    float[] mRadiusArray;
	public QEditText(Context context, Object resource,float[] radiusArray) {
		super(context, resource,radiusArray);
        mRadiusArray=radiusArray;
		mGradientDrawable = new GradientDrawable();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final Paint p = getPaint();
		p.setColor(Color.parseColor("#F2F2F2"));
		p.setStrokeWidth(3);
        // Drawn before super.onDraw, so the text is painted over the line.
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), p);

		mGradientDrawable.setCornerRadii(mRadiusArray);
		mGradientDrawable.setColor(Color.parseColor("#FFFFFF"));
		setBackgroundDrawable(mGradientDrawable);
		super.onDraw(canvas);
	}

}
