/*
 * Adds a teardown step: onDestroy calls through only when the wrapped job implements
 * ILifecycleInitJob, and otherwise does nothing.
 */
package com.caldevio.android.init;

public class WrappedLifecycleInitJob extends WrappedInitJob {

    public WrappedLifecycleInitJob(String name, IInitJob job, IProcessSelector selector, boolean isKeyJob, long delay) {
        super(name, job, selector, isKeyJob, delay);
    }

    public void onDestroy() {
        if (job != null && job instanceof ILifecycleInitJob) {
            ((ILifecycleInitJob) job).onDestroy();
        }
    }
}
