package com.caldevio.kada.android.library.app.component;

/**
 * A part whose life ends with its owner: the owner's ComponentManager releases it.
 */
public interface Component {
    void release();
}
