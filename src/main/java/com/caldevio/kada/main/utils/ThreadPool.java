/*
 * Lazily created singleton owning one cached thread pool, shared by execute and getExecutor.
 */
package com.caldevio.kada.main.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads of the older screens.
 */
public class ThreadPool {

    private static ThreadPool sInstance;

    /**
     * Created with the singleton and never shut down here; idle threads end only through the
     * cached pool's own timeout.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPool();
        }
        return sInstance;
    }

    public static ExecutorService getExecutor() {
        return getInstance().mExecutor;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
