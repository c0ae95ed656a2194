package com.caldevio.kada.main.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps for tracking and requests, and the time texts the player, record and order screens show.
 */
public class TimeUtil {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Trigger time of a tracked habit, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String currentTime() {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * Now in milliseconds, as text.
     */
    public static String currentMiliTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Now in the form of an HTTP Date header, e.g. "Tue, 15 Nov 1994 08:12:31 GMT".
     */
    public static String toGMTString() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /**
     * Seconds as "mm:ss", e.g. 75 gives "01:15".
     */
    public static String getAudioTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds of an audio time text: "ss", "ss.SSS", "mm:ss", "hh:mm:ss" (seconds may carry a
     * fraction). Empty or unreadable text gives 0.
     */
    public static int audioMilliTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            String[] parts = time.trim().split(":");
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part.trim());
            }
            return (int) Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A story's duration already held in milliseconds.
     */
    public static int audioMilliTime(Long millis) {
        return millis == null ? 0 : millis.intValue();
    }

    /**
     * Milliseconds as "mm:ss", e.g. 45000 gives "00:45".
     */
    public static String formatLongToTimeStr(long millis) {
        return getAudioTime((int) (millis / 1000));
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatSecToHourMinute(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
        }
        return getAudioTime(seconds);
    }

    /**
     * Milliseconds as "yyyy-MM-dd HH:mm".
     */
    public static String formatLongDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") text; 0 when it can't be read.
     */
    public static long date2TimeStamp(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        String text = date.trim();
        String pattern = text.length() > 10 ? DATE_TIME_PATTERN : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
