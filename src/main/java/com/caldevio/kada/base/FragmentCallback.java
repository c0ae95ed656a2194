/*
 * Callbacks for a fragment: receiving arguments and results, visibility changes, and intercepting
 * back.
 */
package com.caldevio.kada.base;

public interface FragmentCallback {
    void setArgument(Object arguments);
    void onFragmentHidden();
    void onResultReceived(Object result);
    boolean interceptBack();
    void onFragmentShown();
}
