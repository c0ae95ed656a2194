package com.caldevio.kada.android.library.app.visibility;

/**
 * Told when a page becomes visible to the user and when it stops being visible.
 */
public interface VisibilityListener {
    void onShow();

    void onHide();
}
