/*
 * Keeps an ordered list of listeners with no repeats and calls onShow or onHide on each. Each
 * dispatch walks a copy, so a listener may add listeners or clear the list mid-callback without
 * breaking the loop.
 */
package com.caldevio.kada.android.library.app.visibility;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands show and hide to every listener added, in the order they were added.
 */
public class VisibilityDispatcher {

    private final List<VisibilityListener> listeners = new ArrayList<VisibilityListener>();

    public void addListener(VisibilityListener listener) {
        // Repeats are found with equals, so adding the same listener twice leaves one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clear() {
        listeners.clear();
    }

    public void dispatchShow() {
        // Listeners added during this pass are first called on the next dispatch.
        for (VisibilityListener listener : new ArrayList<VisibilityListener>(listeners)) {
            listener.onShow();
        }
    }

    public void dispatchHide() {
        for (VisibilityListener listener : new ArrayList<VisibilityListener>(listeners)) {
            listener.onHide();
        }
    }
}
