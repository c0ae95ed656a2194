/*
 * Current-time helpers that format a fresh SimpleDateFormat on each call, plus a Chinese
 * hours-and-minutes duration text; currentMillis is the raw clock.
 */
package com.caldevio.kada.main.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps and durations of the older screens.
 */
public class TimeUtils {

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getNowString() {
        // A formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // Locale.CHINA fixes the text, while the default time zone still applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getCurrentTime() {
        return getNowString();
    }

    public static String currentTime() {
        return getNowString();
    }

    public static String now() {
        return getNowString();
    }

    /**
     * Seconds as "x小时y分钟", or "y分钟" under an hour.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        // Leftover seconds are dropped: 3725 gives "1小时2分钟", and 59 gives "0分钟".
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes + "分钟";
    }
}
