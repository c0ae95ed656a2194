/*
 * Banner that keeps touch gestures to itself. On every event except ACTION_UP it asks its parent
 * not to intercept, so a scrolling container cannot take over a swipe on the banner. It then
 * passes the event to MyConvenientBanner.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CommonBannerView<T> extends MyConvenientBanner {

    public CommonBannerView(Context context) {
        super(context);
    }

    public CommonBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asked again on every down and move, since an ancestor may reset the disallow flag
        // between gestures.
        if(event.getAction()!=MotionEvent.ACTION_UP){
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

}
