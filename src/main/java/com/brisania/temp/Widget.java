/*
 * Declares callbacks for fling gestures in four directions and for a refresh request. Implementers
 * must also provide an Android Context.
 */
package com.brisania.temp;

import android.content.Context;
import android.view.MotionEvent;

public interface Widget {

  public interface OnGestureListener {

    /**
     * Each fling callback receives the start and end MotionEvents and the fling velocities on both
     * axes.
     */
    public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
  }

  public interface OnRefreshListener {
    public void onRefresh();
  }

  public Context getContext();

}
