/*
 * Each call formats the current time with a fresh SimpleDateFormat at one-second resolution, so
 * two calls within the same second return equal strings and cannot tell apart events in that
 * second.
 */
package com.caldevio.kada.main.utils;

/**
 * Trigger times of tracked habits; every name answers the time that
 * {@link TimeUtil#currentTime()} gives.
 */
public class SessionUtils {

    public static String getSessionId() {
        return TimeUtil.currentTime();
    }

    public static String getSession() {
        return TimeUtil.currentTime();
    }

    public static String currentSession() {
        return TimeUtil.currentTime();
    }

    public static String getSessionInfo() {
        return TimeUtil.currentTime();
    }

    public static String getSessionTime() {
        return TimeUtil.currentTime();
    }

    /**
     * Returns the same current time text as every other method here.
     */
    public static String getUserId() {
        return TimeUtil.currentTime();
    }

    public static String getTimestamp() {
        return TimeUtil.currentTime();
    }

    public static String getTimeStamp() {
        return TimeUtil.currentTime();
    }
}
