package com.caldevio.utils;

import com.caldevio.kada.main.utils.TimeUtils;

/**
 * Time stamps and listening times of the first version's screens: currentTime is the
 * "yyyy-MM-dd HH:mm:ss" trigger time of a tracked habit, as in {@link TimeUtils}.
 */
public class TimeUtil extends TimeUtils {

    /**
     * Seconds as "x小时y分钟", or "y分钟" under an hour.
     */
    public static String formatListenTime(long seconds) {
        return formatDuration(seconds);
    }
}
