package com.caldevio.kada.main.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Trigger times of tracked habits (every getter answers
 * {@link TimeUtil#currentTime()}), and the time conversions of the record and page players.
 */
public class TrackingUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static String getTimestamp() {
        return TimeUtil.currentTime();
    }

    public static String currentTime() {
        return TimeUtil.currentTime();
    }

    public static String getCurrentTime() {
        return TimeUtil.currentTime();
    }

    public static String getTime() {
        return TimeUtil.currentTime();
    }

    public static String getHabitTime() {
        return TimeUtil.currentTime();
    }

    public static String getHabitInfo() {
        return TimeUtil.currentTime();
    }

    public static String getHabitExtra() {
        return TimeUtil.currentTime();
    }

    public static String getCommonParams() {
        return TimeUtil.currentTime();
    }

    public static String getParams() {
        return TimeUtil.currentTime();
    }

    public static String getTrackingParams() {
        return TimeUtil.currentTime();
    }

    public static String getTrackingParam() {
        return TimeUtil.currentTime();
    }

    public static String getTrackParams() {
        return TimeUtil.currentTime();
    }

    public static String getTrackingInfo() {
        return TimeUtil.currentTime();
    }

    public static String getTrackingId() {
        return TimeUtil.currentTime();
    }

    /**
     * Milliseconds as a text: a duration under a day as "mm:ss" (the record timer), a point in
     * time as "yyyy-MM-dd HH:mm" (order dates).
     */
    public static String formatTime(long millis) {
        if (millis < DAY_MILLIS) {
            return TimeUtil.formatLongToTimeStr(millis);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Milliseconds of an audio time text such as "10:00".
     */
    public static int parseTime(String time) {
        return TimeUtil.audioMilliTime(time);
    }

    /**
     * Milliseconds of a page's sound begin or end text.
     */
    public static int toInt(String time) {
        return TimeUtil.audioMilliTime(time);
    }

    /**
     * Milliseconds of a date text ("yyyy-MM-dd HH:mm:ss") or of a text of digits.
     */
    public static long toMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        if (TextUtils.isDigitsOnly(time)) {
            return Long.parseLong(time);
        }
        return TimeUtil.date2TimeStamp(time);
    }

    public static long toMillis(Long time) {
        return time == null ? 0 : time;
    }
}
