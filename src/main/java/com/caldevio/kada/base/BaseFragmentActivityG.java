/*
 * Base activity that can finish itself on a horizontal swipe. setupSwipeBack builds a
 * GestureDetector around a GestureListener and registers a SwipeCallback on that listener.
 * dispatchTouchEvent then runs each touch through the detector. When the finger lifts on a gesture
 * the detector claims, the listener reports the swipe and the event never reaches the views. The
 * callback either finishes with a slide-out animation or calls the onSwipeFinish hook, depending
 * on the enable flag and finishOnBack.
 */
package com.caldevio.kada.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.gesture.swipe.GestureListener;
import com.caldevio.kada.android.library.gesture.swipe.SwipeCallback;
import com.caldevio.kada.android.library.gesture.swipe.SwipeListener;

public abstract class BaseFragmentActivityG extends BaseFragmentActivity {
    public GestureListener gestureListener;
    protected FragmentManager fragmentManager;
    private SwipeListener touchListener;
    private GestureDetector gestureDetector;
    protected boolean finishOnBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate because a window feature must be
        // requested before content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }

    public void finishActivity() {
        super.finish();
    }

    public void enableSwipeBack() {
        setupSwipeBack(true);
    }

    /**
     * Sets up swipe-back handling.
     *
     * @param enable whether a swipe back finishes the activity
     */
    public void setupSwipeBack(final boolean enable) {
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(this, gestureListener);

        setEventListener(new SwipeCallback() {
            @Override
            public void onSwipeBack() {
                // enable is captured when this callback is built, so changing it means calling
                // setupSwipeBack again.
                if (enable) {
                    finishWithSlideOut();
                }
            }

            @Override
            public void onEdgeSwipe() {
                // finishOnBack is read on each edge swipe, so setFinishOnBack takes effect without
                // registering a new callback.
                if (finishOnBack) {
                    onSwipeFinish();
                }
            }
        });
    }

    protected void onSwipeFinish() {

    }

    public void setFinishOnBack(boolean finishOnBack) {
        this.finishOnBack = finishOnBack;
    }

    protected void finishWithSlideOut() {
        // The 0 means no enter animation for the activity underneath, while this one slides out to
        // the right.
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }


    private void configureEdge(GestureListener listener) {
        try {
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            int maxSwipeEdge = metrics.widthPixels;
            listener.setEdgeSize(maxSwipeEdge, 4);
        } catch (Throwable t) {
        }
    }

    /**
     * This dereferences gestureListener, so it must run after setupSwipeBack has created it;
     * called earlier it throws NullPointerException.
     */
    public void setEventListener(SwipeListener eventListener) {
        touchListener = eventListener;
        gestureListener.setListener(eventListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a listener, each event goes through normal dispatch. With one, an up event that
        // the detector reports as handled is consumed (true is returned) and turned into a swipe
        // notification, unless canSwipeBack returns true. Every other event is dispatched
        // normally.
        boolean processed = true;
        if (touchListener == null) {
            processed = super.dispatchTouchEvent(ev);
        } else {
            boolean swipeBack = gestureDetector.onTouchEvent(ev);
            if (ev.getAction() == MotionEvent.ACTION_UP && swipeBack && !canSwipeBack()) {
                gestureListener.notifySwipe();
            } else {
                processed = super.dispatchTouchEvent(ev);
            }
        }
        return processed;
    }

    /**
     * Subclasses return true to keep detected gestures as ordinary touches. The default false lets
     * a detected gesture that ends in a lift be consumed.
     */
    protected boolean canSwipeBack() {
        return false;
    }

}
