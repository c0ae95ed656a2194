/*
 * Builds prefixed log tags and offers level-named helpers (v, d, i, w, e). Each helper forwards to
 * log with the matching android.util.Log priority and an optional Throwable.
 */
package com.caldevio.kada.logger;

import android.util.Log;

public final class Logger {
    public final static boolean DEBUG = false;

    private static final String LOG_PREFIX = "hhdd_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        // Names longer than 18 characters (23 minus the 5-character prefix) are cut to 17, so a
        // 20-character name yields a 22-character tag. A null name skips the cut and becomes the
        // prefix followed by "null".
        if (str != null && str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }
        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls) {
        // getSimpleName drops the package, so only the bare class name is measured against the
        // limit. A null cls throws NullPointerException here.
        return makeLogTag(cls.getSimpleName());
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

    // Logging is disabled in this build.
    public static void log(String tag, int level, Throwable t, Object... msg) {
    }

    // Stack traces are not printed in this build.
    public static void printStackTrace(Throwable e) {
    }
}
