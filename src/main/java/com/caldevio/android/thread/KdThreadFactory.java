/*
 * ThreadFactory that gives each new thread the same pool-based name, forces it to non-daemon and
 * normal priority, and logs a running count of threads made.
 */
package com.caldevio.android.thread;

import com.caldevio.logger.LogHelper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义ThreadFactory
 */
public class KdThreadFactory implements ThreadFactory {
    /**
     * Counts threads created by this factory; it appears only in the log line, not in the thread
     * name.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(0);

    private String mName;

    KdThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        threadNumber.getAndIncrement();
        Thread t = new KdThread(r, "ThreadPool_Item(" + mName + ")");
        // A new Thread inherits daemon status and priority from the thread that creates it, so
        // both are reset here.
        if (t.isDaemon())
            t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY)
            t.setPriority(Thread.NORM_PRIORITY);
        LogHelper.v(IThread.TAG, mName + " thread Number:" + threadNumber.get());
        return t;
    }
}
