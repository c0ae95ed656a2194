package com.caldevio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps and listening times of the first version's screens.
 */
public class TimeUtil {

    /**
     * Trigger time of a tracked habit, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String currentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Seconds as "x小时y分钟", or "y分钟" under an hour.
     */
    public static String formatListenTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes + "分钟";
    }
}
