/*
 * Sets up a pull-to-refresh list that can be pulled from both ends. Its loading header and footer
 * show no text and no icon. The list has no dividers, no fast-scroll handle and no fading edges.
 * Its selector shows a white-to-clear gradient on press and is clear otherwise.
 */
package com.brisania.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

	public class BrisaniaExpendListView extends PullToRefreshListView {
		/**
		 * selector state drawable
		 */
		private StateListDrawable mStateListDrawable;
		/**
		 * 渐变框
		 */
		private GradientDrawable shapeSel;
		
		public BrisaniaExpendListView(Context context) {
			super(context);
			// BOTH enables pull-down at the top and pull-up at the bottom; the mode is set before
			// init styles the list.
			this.setMode(PullToRefreshBase.Mode.BOTH);
			this.init();
		}

		/**
		 * 初始化
		 */
		private void init() {
			/**
			 * 去掉快速滚动的标签
			 */
			this.getRefreshableView().setFastScrollEnabled(false);
						
			shapeSel = new GradientDrawable();
			shapeSel.setColor(Color.parseColor("#BBDDFF"));
			
			// 渐变效果
			mStateListDrawable = new StateListDrawable();
			// A StateListDrawable uses the first state set that matches, and EMPTY_STATE_SET
			// matches any state, so the pressed entry must be added first.
			mStateListDrawable.addState(PRESSED_ENABLED_STATE_SET, 
					new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
							new int[] {Color.parseColor("#FFFFFF"), 0x00000000}));
			mStateListDrawable.addState(EMPTY_STATE_SET, 
					new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
							new int[] {0x00000000, 0x00000000}));
			
			this.setBackgroundColor(Color.parseColor("#EEEEEE"));
			this.getRefreshableView().setDivider(null);
			this.getRefreshableView().setDrawingCacheBackgroundColor(Color.parseColor("#00000000"));
			this.getRefreshableView().setFadingEdgeLength(0);
			this.getRefreshableView().setCacheColorHint(Color.parseColor("#BBDDFF"));
			this.getRefreshableView().setSelector(mStateListDrawable);
			this.setVerticalFadingEdgeEnabled(false);
			
			// Empty labels and a null drawable leave the loading layouts blank while a refresh
			// runs.
			this.getLoadingLayoutProxy().setLastUpdatedLabel("");
			this.getLoadingLayoutProxy().setLoadingDrawable(null);
			this.getLoadingLayoutProxy().setPullLabel("");
			this.getLoadingLayoutProxy().setReleaseLabel("");
			this.getLoadingLayoutProxy().setReleaseLabel("");
		}
	}
