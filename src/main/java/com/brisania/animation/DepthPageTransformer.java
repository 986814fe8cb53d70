package com.brisania.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition where the page leaving to the right fades out and shrinks into the depth while
 * the page coming from the left slides in normally.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	/**
	 * Smallest scale, reached at position 1.
	 */
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) {
			// [-Infinity,-1): the page is off-screen to the left.
			view.setAlpha(0);
		} else if (position <= 0) {
			// [-1,0]: the default slide for the page moving to the left.
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) {
			// (0,1]: fade the page out and counteract the default slide, so it stays in place
			// while it shrinks.
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
			// E.g. position 0.5 on a 1080-wide page gives alpha 0.5, translationX -540 and scale
			// 0.75 + 0.25 * 0.5 = 0.875.
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else {
			// (1,+Infinity]: the page is off-screen to the right.
			view.setAlpha(0);
		}
	}
}
