package com.caldevio.logging;

import com.caldevio.kada.log.LogUtils;

/**
 * The log entry point of the classes that use ProxyRegistry; the tags and log calls are those of
 * {@link LogUtils}.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static String makeClassTag(Class clazz) {
        return LogUtils.buildClassTag(clazz);
    }

    public static void verbose(String tag, Object... args) {
        LogUtils.verbose(tag, args);
    }

    public static void debug(String tag, Object... args) {
        LogUtils.debug(tag, args);
    }

    public static void info(String tag, Object... args) {
        LogUtils.info(tag, args);
    }

    public static void error(String tag, Object... args) {
        LogUtils.error(tag, args);
    }

    public static void error(String tag, Throwable throwable, Object... args) {
        LogUtils.error(tag, throwable, args);
    }

    public static void logException(Throwable throwable) {
        LogUtils.logThrowable(throwable);
    }
}
