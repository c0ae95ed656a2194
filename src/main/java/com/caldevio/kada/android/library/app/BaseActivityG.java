/*
 * Adds swipe-back handling to BaseActivity and removes the title bar. After initGestures, touches
 * pass through a GestureDetector whose listener reports swipes. A completed swipe-back finishes
 * the activity when isPop is true. Without initGestures, touches are dispatched normally.
 */
package com.caldevio.kada.android.library.app;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;

import com.caldevio.kada.android.library.gesture.swipe.GestureListener;
import com.caldevio.kada.android.library.gesture.swipe.SwipeCallback;
import com.caldevio.kada.android.library.gesture.swipe.SwipeListener;

public class BaseActivityG extends BaseActivity {
    public GestureListener gestureListener;
    private GestureDetector gestureDetector;
    private SwipeListener touchCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void initGestures() {
        initGestures(true);
    }

    /**
     * Must run before setGestureCallback, which uses gestureListener.
     */
    public void initGestures(final boolean isPop) {
        gestureListener = new GestureListener();;
        gestureDetector = new GestureDetector(this, gestureListener);
        setGestureCallback(new SwipeCallback() {
            @Override
            public void onSwipeBack() {
                if (isPop) {
                    closeActivity();
                }
            }

            @Override
            public void onEdgeSwipe() {
            }
        });
    }

    public void closeActivity() {
        finish();
    }

    public void setGestureCallback(SwipeListener callback) {
        this.touchCallback = callback;
        this.gestureListener.setListener(callback);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Once a callback is set, an ACTION_UP that the detector reports as handled is consumed
        // here and turned into a swipe notification, unless gestures are disabled. Child views
        // never receive that event; every other event is dispatched normally.
        boolean result = true;
        if (touchCallback == null) {
            result = super.dispatchTouchEvent(event);
        } else {
            boolean handled = gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP && handled && !isGestureDisabled()) {
                gestureListener.notifySwipe();
            } else {
                result = super.dispatchTouchEvent(event);
            }
        }
        return result;
    }

    /**
     * Subclasses return true to let views receive the final ACTION_UP instead of triggering a
     * swipe.
     */
    protected boolean isGestureDisabled() {
        return false;
    }
}
