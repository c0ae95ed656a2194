/*
 * Callbacks for the four fling directions that doFling dispatches to.
 */
package com.caldevio.kada.android.library.app.gesture;

public interface FlingGestureListener {
    void onFlipToUp();
    void onFlipToDown();
    void onFlipToLeft();
    void onFlipToRight();
}
