/*
 * A Scroller that can replace the duration of every scroll with one fixed value set through
 * setScrollDuration.
 */
package com.caldevio.kada.module.bookplayer.curl;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class BookPageScroller extends Scroller {

    /**
     * -1 means no override is in effect.
     */
    private int mScrollDuration = -1;

    public BookPageScroller(Context context) {
        super(context);
    }

    public BookPageScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public BookPageScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    //  不传或者传小于0的值，都使用系统默认的时间
    public void setScrollDuration(int duration) {
        // A negative value leaves the field unchanged, so once a non-negative duration has been
        // set, it cannot be switched back to the default.
        if (duration >= 0) {
            mScrollDuration = duration;
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, after setScrollDuration(800), a request for a 250 ms scroll runs for 800
        // ms.
        super.startScroll(startX, startY, dx, dy, mScrollDuration>= 0?mScrollDuration:duration);
    }
}
