package com.brisania.tool;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen density of the given context.
 */
public class DensityTool {

	private DensityTool() {
	}

	/** dp 转 px，四舍五入，如 density 为 2 时 4dp 为 8px */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 3dp at
		// density 1.5 is 4.5, which gives 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** px 转 dp，四舍五入 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
