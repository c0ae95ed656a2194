package com.caldevio.kada.android.library.app.visibility;

/**
 * A page whose visibility changes can be listened to.
 */
public interface FragmentController {
    void addVisibilityListener(VisibilityListener listener);
}
