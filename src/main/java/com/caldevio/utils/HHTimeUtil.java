package com.caldevio.utils;

import java.util.Calendar;

/**
 * Reading times of the first version's honour service.
 */
public class HHTimeUtil {

    public static long currentMilliTime() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds at the start of today: one value per day, for per-day reading statistics.
     */
    public static long currentDateLong() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
