package com.brisania.tool;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp, sp and px conversions for layout code that sizes views in code.
 */
public class DensityUtils {

	private DensityUtils() {
	}

	/** dp 转 px */
	public static int dp2px(Context context, float dpVal) {
		// The cast truncates rather than rounds. At density 1.5, 3dp gives 4px here but 5px from
		// DensityTool.dip2px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
				context.getResources().getDisplayMetrics());
	}

	/** sp 转 px */
	public static int sp2px(Context context, float spVal) {
		// sp sizes also follow the user's font size setting.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
				context.getResources().getDisplayMetrics());
	}

	/** px 转 dp */
	public static float px2dp(Context context, float pxVal) {
		return pxVal / context.getResources().getDisplayMetrics().density;
	}
}
