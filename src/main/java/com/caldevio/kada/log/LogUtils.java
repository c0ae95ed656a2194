/*
 * Builds Android log tags that carry a fixed prefix and stay within 23 characters, and offers one
 * helper per log level that passes the tag, that level's android.util.Log priority, an optional
 * throwable and the message parts on to log.
 */
package com.caldevio.kada.log;

import android.util.Log;

public final class LogUtils {
    public static final boolean DEBUG = false;

    private static final String TAG_PREFIX = "demo_";
    private static final int MAX_TAG_LENGTH = 23;
    private static final int TAG_PREFIX_LENGTH = TAG_PREFIX.length();

    public static String buildTag(String tag) {
            // A tag longer than 18 characters (23 minus the 5-character prefix) is cut to its
            // first 17, so a 20-character tag gives a 22-character result. A null tag skips this
            // and yields the prefix plus "null".
            if (tag != null && tag.length() > MAX_TAG_LENGTH - TAG_PREFIX_LENGTH) {
                return TAG_PREFIX + tag.substring(0, MAX_TAG_LENGTH - TAG_PREFIX_LENGTH - 1);
            }
            return TAG_PREFIX + tag;
        }

    /**
     * Uses the simple class name, so the package never counts toward the length cap.
     */
    public static String buildClassTag(Class clazz) {
        return buildTag(clazz.getSimpleName());
    }

    public static void verbose(String tag, Object... args) {
        log(tag, Log.VERBOSE, null, args);
    }

    public static void debug(String tag, Object... args) {
        log(tag, Log.DEBUG, null, args);
    }

    public static void info(String tag, Object... args) {
        log(tag, Log.INFO, null, args);
    }

    public static void warn(String tag, Object... args) {
        log(tag, Log.WARN, null, args);
    }

    public static void warn(String tag, Throwable throwable, Object... args) {
        log(tag, Log.WARN, throwable, args);
    }

    public static void error(String tag, Object... args) {
        log(tag, Log.ERROR, null, args);
    }

    public static void error(String tag, Throwable throwable, Object... args) {
        log(tag, Log.ERROR, throwable, args);
    }

    public static void logThrowable(Throwable throwable) {
    }

    public static void log(String tag, int priority, Throwable throwable, Object... args) {
    }
}
