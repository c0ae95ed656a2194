package com.caldevio.kada.android.library.gesture.swipe;

/**
 * Told by GestureListener.notifySwipe about the swipe to the right that the user just made.
 */
public interface SwipeListener {
    /**
     * A swipe to the right, where no edge is set or away from the left edge.
     */
    void onSwipeBack();

    /**
     * A swipe to the right that started within the left edge set by setEdgeSize.
     */
    void onEdgeSwipe();
}
