package com.caldevio.log;

import com.caldevio.kada.log.LogUtils;

/**
 * Log entry point of the older playback service; the tags and log calls are those of {@link LogUtils}.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static String makeTag(Class clazz) {
        return LogUtils.buildClassTag(clazz);
    }

    public static void logError(Throwable throwable) {
        LogUtils.logThrowable(throwable);
    }
}
