/*
 * ViewPager whose three touch entry points catch any Throwable, log it, and return false instead
 * of throwing.
 */
package com.caldevio.kada.widget.support;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.caldevio.logger.LogHelper;

public class KdViewPager extends ViewPager {
    public KdViewPager(Context context) {
        super(context);
    }

    public KdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        return false;
    }

}
