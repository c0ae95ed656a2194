/*
 * Thread that runs its work and logs how long it took, catching anything thrown so the failure is
 * logged instead of escaping the thread.
 */
package com.caldevio.android.thread;

import com.caldevio.logger.LogHelper;

/**
 * 自定义Thread
 */
public class KdThread extends Thread {
    public KdThread(final String name) {
        setName(name);
    }

    public KdThread(Runnable r, final String name) {
        super(r);
        setName(name);
    }

    @Override
    public void run() {
        try {
            long start = System.currentTimeMillis();
            super.run();
            long finish = System.currentTimeMillis();

            // Elapsed time is logged only when the work returns normally; a throw skips straight
            // to the catch.
            LogHelper.v(IThread.TAG, "KdThread: " + getName() + " executed " + (finish - start) + "ms");
        } catch (Throwable e) {
            LogHelper.e(IThread.TAG, "KdThread run error.", e);
        }
    }
}
