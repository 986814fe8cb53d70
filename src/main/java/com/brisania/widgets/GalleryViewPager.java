package com.brisania.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 相册大图浏览用的 ViewPager。多点触控缩放图片时 ViewPager 可能因指针索引失效抛出
 * IllegalArgumentException，这里忽略该异常，避免缩放手势导致崩溃。
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// An invalid pointer index from a multi-touch zoom drops only this event instead of
			// crashing; later events still reach the pager.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Same as interception: the failing event is reported as unhandled.
			return false;
		}
	}
}
