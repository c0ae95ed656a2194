/*
 * A ScrollView that takes over a gesture only when it moves mostly vertically by more than a small
 * threshold, leaving horizontal and tiny moves to its children. The DOWN position is kept in two
 * fields, and each later MOVE is compared against it inside onInterceptTouchEvent.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.caldevio.kada.android.library.utils.LocalDisplay;

public class CustomScrollView extends ScrollView {

    /**
     * 3dp converted to pixels once, when the class loads; vertical travel must exceed it.
     */
    private static final int MIN_DISTANCE = LocalDisplay.dp2px(3);
    private float mLastX;
    private float mLastY;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //纵向滑动距离足够大时拦截事件，其余交给子View处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the reference point does not shift when the content
                // scrolls.
                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float endX = ev.getRawX();
                float endY = ev.getRawY(); 
                float distanceX = Math.abs(endX - mLastX);
                float distanceY = Math.abs(endY - mLastY);
                // Distances are measured from the DOWN point, so a slow drag of small steps is
                // intercepted once it has gone more than 3dp. 2dp across and 5dp down is intercepted.
                if (distanceY > distanceX && distanceY > MIN_DISTANCE) {
                    intercept = true;
                }
                break;
        }
        // The base class still sees every event so its own drag tracking stays current, but only
        // this method's decision is returned.
        super.onInterceptTouchEvent(ev);
        return intercept;
    }
}
