package com.caldevio.android.init;

/**
 * Init step with a teardown; in a LifecycleInitFlow it runs as an ILifecycleInitJob.
 */
public interface DestroyableInitAction extends InitAction {
    void destroy();
}
