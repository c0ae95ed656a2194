/*
 * Wraps a Runnable with a name used in logs, logging the start of the task and its run time.
 */
package com.caldevio.android.thread;

import com.caldevio.logger.LogHelper;

public class NamedRunnable implements Runnable {
    private Runnable mRunnable;
    private String mName;

    NamedRunnable(Runnable runnable, String name) {
        mRunnable = runnable;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void run() {
        // A null wrapped task makes run do nothing, and toString then reports the name as
        // recycled.
        if (mRunnable != null) {
            LogHelper.v(IThread.TAG, "start the task: " + mName);
            long start = System.currentTimeMillis();
            // An exception from the wrapped task propagates to the caller, and the finish log is
            // skipped.
            mRunnable.run();
            long finish = System.currentTimeMillis();
            LogHelper.v(IThread.TAG, "task: " + mName + " executed " + (finish - start) + "ms");
        }
    }

    @Override
    public String toString() {
        if (mRunnable != null)
            return mName + "/" + mRunnable.toString();
        else
            return mName + " recycled";
    }
}
