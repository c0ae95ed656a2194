/*
 * Implements every callback as a no-op, so a subclass overrides only the directions it needs.
 */
package com.caldevio.kada.android.library.app.gesture;

public class FlingGestureListenerWrapper implements FlingGestureListener {

    @Override
    public void onFlipToUp() {

    }

    @Override
    public void onFlipToDown() {

    }

    @Override
    public void onFlipToLeft() {

    }

    @Override
    public void onFlipToRight() {

    }

}
