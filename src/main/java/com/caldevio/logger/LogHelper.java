package com.caldevio.logger;

import com.caldevio.kada.logger.Logger;

/**
 * The log entry point of the main version. The tags and log calls are those of
 * {@link Logger}; DEBUG can be switched at run time (the about screen does).
 */
public final class LogHelper {

    public static boolean DEBUG = Logger.DEBUG;

    private LogHelper() {
    }

    public static String makeLogTag(String str) {
        return Logger.makeLogTag(str);
    }

    public static String makeLogTag(Class cls) {
        return Logger.makeLogTag(cls);
    }

    public static void v(String tag, Object... objects) {
        Logger.v(tag, objects);
    }

    public static void d(String tag, Object... objects) {
        Logger.d(tag, objects);
    }

    public static void i(String tag, Object... objects) {
        Logger.i(tag, objects);
    }

    public static void w(String tag, Object... objects) {
        Logger.w(tag, objects);
    }

    public static void w(String tag, Throwable t, Object... objects) {
        Logger.w(tag, t, objects);
    }

    public static void e(String tag, Object... objects) {
        Logger.e(tag, objects);
    }

    public static void e(String tag, Throwable t, Object... objects) {
        Logger.e(tag, t, objects);
    }

    public static void printStackTrace(Throwable e) {
        Logger.printStackTrace(e);
    }
}
