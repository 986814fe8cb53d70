/*
 * Both touch entry points of ViewPager are wrapped so that an exception from the superclass is
 * printed and turned into a false return instead of propagating.
 */
package com.brisania.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows exceptions thrown while handling touch events
 * and reports the event as not handled instead.
 */
public class ViewPagerWithHandleTouchException extends ViewPager {

	public ViewPagerWithHandleTouchException(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewPagerWithHandleTouchException(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
		    return super.onInterceptTouchEvent(event);
		 } catch (Exception e) {
		    e.printStackTrace();
		 }
		// This line is reached only after a caught exception; false means the pager does not
		// intercept, so the event goes on to its children.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
