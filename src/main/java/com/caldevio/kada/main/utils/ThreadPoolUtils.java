package com.caldevio.kada.main.utils;

import java.util.concurrent.ExecutorService;

/**
 * The background threads of the older screens, those of {@link ThreadPool}.
 */
public class ThreadPoolUtils {

    public static ExecutorService getExecutor() {
        return ThreadPool.getExecutor();
    }
}
