/*
 * Turns a horizontal fling into showing or hiding one target view when this listener is given to a
 * GestureDetector. setView must supply the target before a fling crosses the threshold. Only the
 * horizontal distance between the down and up events counts; velocity and vertical movement are
 * ignored.
 */
package com.brisania.xutils;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.brisania.App.BrisaniaHelper;
import com.brisania.common.DebugConfig;

public class BrisaniaFlingToDeleteListener implements GestureDetector.OnGestureListener {
	View itemView;

	public void setNum(int item) {
		num = item;
	}

	private int num = 0;

	/**
	 * Returning true lets a touch handler that passes on the detector's result keep receiving the
	 * rest of the gesture, which the fling needs.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 是按下时的事件，e2 是滑动后的事件。
		// 右滑超过阈值时显示删除的选项，左滑超过阈值时隐藏
		if (DebugConfig.debug) {

			Log.v("QiLog",
					"com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onFling ~~~ "
							+ (e2.getX() - e1.getX()));
		}
		if (DebugConfig.debug) {

			Log.v("QiLog",
					"com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onFling BrisaniaHelper ~~~ "
							+ BrisaniaHelper.px2dim(100f));
		}
		AnimationSet animationSet = new AnimationSet(true);
		// Starts the view one of its own widths to the right and slides it back into place over
		// 500 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		translateAnimation.setDuration(500);
		// 当手指右滑超过10dp时显示
		if ((e2.getX() - e1.getX()) > BrisaniaHelper.dip2px(10f)) {
			animationSet.addAnimation(translateAnimation);
			itemView.startAnimation(animationSet);
			itemView.setVisibility(View.VISIBLE);
		}
		// 当手指左滑超过10dp时隐藏
		else if ((e1.getX() - e2.getX()) > BrisaniaHelper.dip2px(10f)) {
			itemView.setVisibility(View.GONE);
		}
		// Returning false leaves the fling unconsumed for the detector's caller.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (DebugConfig.debug) {

			Log.v("QiLog",
					"com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onScroll ~~~ ");
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if (DebugConfig.debug) {

			Log.v("QiLog",
					"com.brisania.loved.adapter.FamilyMemberAdapter.FlingListener.onShowPress ~~~ ");
		}

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * The target that onFling animates and toggles.
	 */
	public void setView(View v) {
		itemView = v;
	}
}
