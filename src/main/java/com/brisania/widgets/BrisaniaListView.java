/*
 * Pull-to-refresh list that can be pulled from both ends and is restyled by init: a white
 * background, no divider or fading edge, a press-highlight selector, and blank pull, release and
 * last-updated labels with no loading image. Only the single-context constructor and initView run
 * init. The constructor used for XML inflation only hides the vertical scrollbar, and the
 * mode-taking constructors pass straight to the base class.
 */
package com.brisania.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BrisaniaListView extends PullToRefreshListView {

	private GradientDrawable shapeSel;
   
	public BrisaniaListView(Context context) {
		super(context);
		setMode(Mode.BOTH);
		init();
	}

	public void initView(Context context) {
		new PullToRefreshListView(context);
		setMode(Mode.BOTH);
		init();
	}

	private void init() {
		getRefreshableView().setFastScrollEnabled(false);
		shapeSel = new GradientDrawable();
		shapeSel.setColor(Color.parseColor("#BBDDFF"));

		// The pressed state is added before the empty state because a StateListDrawable uses the
		// first state set that matches, and the empty set matches every state; in the reverse
		// order the pressed gradient would never show.
		StateListDrawable mStateListDrawable = new StateListDrawable();
		// 按下状态
		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						Color.parseColor("#FFFFFF"), Color.TRANSPARENT });
		mStateListDrawable.addState(PRESSED_ENABLED_STATE_SET, grad);
		// 默认状态
		grad = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.TRANSPARENT, Color.TRANSPARENT });
		mStateListDrawable.addState(EMPTY_STATE_SET, grad);

		
		setBackgroundColor(Color.WHITE);
		getRefreshableView().setDivider(null);  
		getRefreshableView().setDrawingCacheBackgroundColor(Color.parseColor("#00000000"));
		getRefreshableView().setFadingEdgeLength(0);
		getRefreshableView().setCacheColorHint(Color.GRAY);
		getRefreshableView().setSelector(mStateListDrawable);
		setVerticalFadingEdgeEnabled(false);
		getLoadingLayoutProxy().setLastUpdatedLabel("");
		getLoadingLayoutProxy().setLoadingDrawable(null);
		getLoadingLayoutProxy().setPullLabel("");
		getLoadingLayoutProxy().setReleaseLabel("");
		getLoadingLayoutProxy().setReleaseLabel(""); 
	}

	public BrisaniaListView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		getRefreshableView().setVerticalScrollBarEnabled(false);
	}

	public BrisaniaListView(Context context, Mode mode) {
		super(context, mode);
	}

	public BrisaniaListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}
}
