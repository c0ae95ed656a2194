package com.caldevio.kada.android.library.gesture.swipe;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Recognises a mostly horizontal fling to the right in onFling; notifySwipe then reports it to
 * the listener once.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_DISTANCE = 60;

    private SwipeListener listener;
    /**
     * Width in px of the left edge; 0 means no edge is set.
     */
    private int edgeSize;
    private boolean swiped;
    private boolean fromEdge;

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    /**
     * The left edge is screenWidth / scale wide: scale 4 on a 1080 px screen gives 270 px.
     */
    public void setEdgeSize(int screenWidth, int scale) {
        edgeSize = scale > 0 ? screenWidth / scale : 0;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = Math.abs(e2.getY() - e1.getY());
        if (dx > SWIPE_MIN_DISTANCE && dx > dy * 2) {
            swiped = true;
            fromEdge = edgeSize > 0 && e1.getX() <= edgeSize;
            return true;
        }
        return false;
    }

    public void notifySwipe() {
        if (!swiped) {
            return;
        }
        swiped = false;
        if (listener == null) {
            return;
        }
        if (fromEdge) {
            listener.onEdgeSwipe();
        } else {
            listener.onSwipeBack();
        }
    }
}
