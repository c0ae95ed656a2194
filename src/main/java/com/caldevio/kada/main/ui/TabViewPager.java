/*
 * A ViewPager whose swiping can be switched off and which swallows every touch while its fragment
 * manager has back-stack entries. canScroll gates interception and touch handling; setCanScroll
 * and toggleScroll change it. The back-stack check in dispatchTouchEvent applies only after
 * setFragmentManager has been called.
 */
package com.caldevio.kada.main.ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabViewPager extends ViewPager {
    private boolean canScroll=true;
    private FragmentManager fragmentManager;
    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean per = false;
        if(!canScroll){
            per=false;
        }else {
            try {
                // An IllegalArgumentException from the base class is logged and treated as not
                // intercepting, so the event still reaches the child views.
                per=super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return per;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean  touchEvent;
        if (!canScroll) {
            touchEvent= false;
        } else {
            touchEvent= super.onTouchEvent(event);
        }
        return touchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(fragmentManager != null){
            // With any back-stack entry, the event is reported as consumed. Neither the pager nor
            // its pages see it, which stops swipes under an overlaid fragment.
            if(fragmentManager.getBackStackEntryCount() > 0){
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Flips the current state: a pager that can scroll becomes locked, and a locked one is
     * unlocked.
     */
    public void toggleScroll() {
        this.canScroll = !canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean getCanScroll(){
        return canScroll;
    }
}
