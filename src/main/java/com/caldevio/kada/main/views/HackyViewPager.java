/*
 * A ViewPager that catches IllegalArgumentException and ArrayIndexOutOfBoundsException thrown
 * while it decides whether to intercept a touch.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
	
	private static final String TAG = "HackyViewPager";

	public HackyViewPager(Context context) {
		super(context);
	}
	
	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the base call throws, false is returned, so the event is not intercepted and
		// continues to the child views.
		boolean result = false;
	    try {
	        result = super.onInterceptTouchEvent(ev);
	    } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
	        // ignore exceptions thrown by ViewPager while intercepting touches
	    }

	    return result;
	}
}
