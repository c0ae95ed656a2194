/*
 * Contract for background work: each task goes to either a network or a daemon queue, as a
 * fire-and-forget Runnable or as a Callable whose Future carries the result, with a descriptor
 * naming it.
 */
package com.caldevio.android.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface IThread {
    public static final String TAG = "ThreadService";

    void postNetworkTask(Runnable task, String descriptor);

    <T> Future<T> postNetworkTask(Callable<T> task, String descriptor);

    void postDaemonTask(Runnable task, String descriptor);

    <T> Future<T> postDaemonTask(Callable<T> task, String descriptor);
}
