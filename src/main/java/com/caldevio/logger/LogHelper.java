package com.caldevio.logger;

import android.util.Log;

import com.caldevio.kada.logger.Logger;

/**
 * The log entry point of the main version. The tags are those of {@link Logger}, which logs
 * nothing in this build; DEBUG, switched at run time by the about screen, sends the calls to the
 * system log.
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
        log(tag, Log.VERBOSE, null, objects);
    }

    public static void d(String tag, Object... objects) {
        log(tag, Log.DEBUG, null, objects);
    }

    public static void i(String tag, Object... objects) {
        log(tag, Log.INFO, null, objects);
    }

    public static void w(String tag, Object... objects) {
        log(tag, Log.WARN, null, objects);
    }

    public static void w(String tag, Throwable t, Object... objects) {
        log(tag, Log.WARN, t, objects);
    }

    public static void e(String tag, Object... objects) {
        log(tag, Log.ERROR, null, objects);
    }

    public static void e(String tag, Throwable t, Object... objects) {
        log(tag, Log.ERROR, t, objects);
    }

    public static void printStackTrace(Throwable e) {
        log("hhdd_error", Log.ERROR, e);
    }

    private static void log(String tag, int level, Throwable t, Object... objects) {
        if (!DEBUG) {
            return;
        }
        StringBuilder message = new StringBuilder();
        for (Object object : objects) {
            message.append(object);
        }
        if (t != null) {
            message.append('\n').append(Log.getStackTraceString(t));
        }
        Log.println(level, tag, message.toString());
    }
}
