/*
 * Renames MonitoredThreadPool calls: post with a Runnable runs execute, post with a Callable
 * returns submit's Future, and dump returns describe. The constructor passes its three arguments
 * straight through.
 */
package com.caldevio.android.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The pools of ThreadService: a MonitoredThreadPool under the names ThreadService calls.
 */
public class KdThreadPoolExecutor extends MonitoredThreadPool {

    public KdThreadPoolExecutor(int coreActive, int maxActive, String poolName) {
        super(coreActive, maxActive, poolName);
    }

    public void post(Runnable task, String descriptor) {
        execute(task, descriptor);
    }

    public <T> Future<T> post(Callable<T> task, String descriptor) {
        return submit(task, descriptor);
    }

    public String dump() {
        return describe();
    }
}
