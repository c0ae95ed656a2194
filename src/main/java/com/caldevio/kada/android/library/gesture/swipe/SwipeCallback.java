package com.caldevio.kada.android.library.gesture.swipe;

/**
 * The swipe handling an activity installs with its GestureListener.
 */
public interface SwipeCallback extends SwipeListener {
}
