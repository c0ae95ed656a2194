/*
 * A touch listener on another view, set through setTouchView, drives this layout's scroll; a
 * negative scrollX moves the content right. The content follows the finger once it has moved right
 * past the touch slop. On release, a Scroller animates the content out or back, and computeScroll
 * applies each frame. mFinishing marks a slide-out, so the end of that animation calls the
 * listener.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * A layout whose content follows a finger swiping to the right on the touch view. Let go past
 * half its width, the content slides out and the listener is told; otherwise it slides back.
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }

    private static final int SCROLL_DURATION = 300;

    private final Scroller mScroller;
    /**
     * The touch slop in pixels: a move to the right must go past it before sliding starts, so
     * small jitter stays a tap.
     */
    private final int mTouchSlop;
    private OnSlidingFinishListener mOnSlidingFinishListener;
    private int mDownX;
    /**
     * Raw screen x, which does not shift as the content scrolls.
     */
    private int mLastX;
    private boolean mSliding;
    /**
     * Set by slideOut and cleared when that scroll ends; slideBack leaves it false, so returning
     * never notifies.
     */
    private boolean mFinishing;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSlidingFinishListener listener) {
        mOnSlidingFinishListener = listener;
    }

    /**
     * The view whose touches drive the slide.
     */
    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = (int) event.getRawX();
                mSliding = false;
                // Taking the down event makes sure the rest of the gesture reaches this listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                // Only a rightward move starts a slide; dragging left never does.
                if (!mSliding && moveX - mDownX > mTouchSlop) {
                    mSliding = true;
                }
                if (mSliding) {
                    // A finger moving right makes deltaX negative, e.g. last 100 and now 130 gives
                    // -30, so scrollBy lowers scrollX and the content moves right.
                    int deltaX = mLastX - moveX;
                    // only to the right of the resting place
                    if (getScrollX() + deltaX <= 0) {
                        scrollBy(deltaX, 0);
                    } else {
                        // Dragging back past the start pins the content at rest instead of letting
                        // it move left.
                        scrollTo(0, 0);
                    }
                }
                mLastX = moveX;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Integer half width: at width 1000, scrollX -600 gives 600 > 500 and slides out,
                // while -400 slides back.
                if (mSliding && -getScrollX() > getWidth() / 2) {
                    slideOut();
                } else {
                    slideBack();
                    if (!mSliding && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // A touch that never slid counts as a click on the touch view; a cancel
                        // does not.
                        v.performClick();
                    }
                }
                mSliding = false;
                return true;
            default:
                return false;
        }
    }

    private void slideOut() {
        mFinishing = true;
        int delta = getWidth() + getScrollX();
        // The scroll ends at one pixel short of the full width: width 1000 and scrollX -600 give
        // delta 400 and dx -399, ending at -999.
        mScroller.startScroll(getScrollX(), 0, -delta + 1, 0, SCROLL_DURATION);
        postInvalidateOnAnimation();
    }

    private void slideBack() {
        int delta = getScrollX();
        // Scrolls by -scrollX, so it always ends at 0.
        mScroller.startScroll(getScrollX(), 0, -delta, 0, SCROLL_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
            // The flag is cleared before the call, so the listener fires once, on the frame where
            // the slide-out finishes.
            if (mScroller.isFinished() && mFinishing) {
                mFinishing = false;
                if (mOnSlidingFinishListener != null) {
                    mOnSlidingFinishListener.onSlidingFinish();
                }
            }
        }
    }
}
