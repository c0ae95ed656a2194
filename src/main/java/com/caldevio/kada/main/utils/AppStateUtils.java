package com.caldevio.kada.main.utils;

/**
 * Whether the app is in front; the work is done by {@link AppUtils#isAppOnForeground()}.
 */
public class AppStateUtils {

    public static boolean isAppForeground() {
        return AppUtils.isAppOnForeground();
    }
}
