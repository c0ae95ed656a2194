/*
 * A pager that sizes itself to its tallest page and claims only sideways drags, so it can sit
 * inside a vertical scroll container. onMeasure measures each child at its natural height and
 * fixes the pager at the largest one. onInterceptTouchEvent compares each move step with the
 * previous one and takes over the gesture only when the horizontal step is larger than the
 * vertical step and over a 3dp threshold.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.widget.support.KdViewPager;

public class ViewPagerForScrollView extends KdViewPager {

    private float mLastX;
    private float mLastY;
    /**
     * 3dp is converted to pixels once, when the class loads.
     */
    private static final int MIN_DISTANCE = LocalDisplay.dp2px(3f);

    public ViewPagerForScrollView(Context context) {
        super(context);
    }

    public ViewPagerForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Size the pager to its tallest child so it can live inside a scroll view
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            // An UNSPECIFIED height lets each child report its natural height, while the width
            // spec is passed through.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }

        // Height is exact at the tallest child; with no children the pager gets height 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Intercept only mostly-horizontal drags so vertical scrolling reaches the parent
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean yes = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so the comparison is not affected by the pager's
                // own scrolling.
                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getRawX();
                float y = ev.getRawY();
                float dx = Math.abs(x - mLastX);
                float dy = Math.abs(y - mLastY);
                // The last point is updated on every move, so dx and dy are single-step deltas. At
                // 2x density 3dp is 6 px, so a step of 10 px sideways and 4 px down is
                // intercepted.
                mLastX = x;
                mLastY = y;
                if (dx > dy && dx > MIN_DISTANCE) {
                    yes = true;
                }

                break;
        }
        // The parent call still runs so the pager's own drag tracking sees every event, but its
        // return value is ignored.
        super.onInterceptTouchEvent(ev);
        return yes;
    }
}
