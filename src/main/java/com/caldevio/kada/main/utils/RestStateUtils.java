/*
 * Works out whether the app is in its normal, rest or sleep state from stored preferences, app
 * settings and the clock. Sleep is checked first and wins over rest.
 */
package com.caldevio.kada.main.utils;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.kada.main.settings.AppSettings;

import java.util.Calendar;

public class RestStateUtils {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_REST = 1;
    public static final int STATE_SLEEP = 2;

    public static int getCurrentRestState() {
        int currentState = STATE_NORMAL;
        // The registered proxy must be a PrefsCache, or this cast throws.
        PrefsCache prefs = (PrefsCache)ProxyRegistry.getDefault().getProxy("pres_manager");

        // The stored flag is inverted, and a missing key defaults to true, so sleep time stays off
        // until the flag is stored as false.
        boolean isSleepTimeEnabled = !prefs.getBoolean("KEY_SLEEP_TIME_UNENABLED", true);
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AppSettings settings = AppSettings.getInstance();
        int sleepStartHour = settings.getSleepStartHour();
        int sleepEndHour = settings.getSleepEndHour();
        // 1. 当前在睡觉时间内
        if (isSleepTimeEnabled && (nowHour >= sleepStartHour || nowHour < sleepEndHour)) {
            currentState = STATE_SLEEP;
        } else {
            // 2. 当前在休息时间内
            long restTimeStart = prefs.getLong("REST_TIME_START");
            if (restTimeStart > 0) {
                int restDuration = settings.getRestDuration();
                // REST_TIME_START is in epoch milliseconds and the duration is in seconds, so a
                // rest started 90 s ago with a 300 s duration gives REST. A start of 0, the
                // default for a missing key, never gives REST.
                if ((System.currentTimeMillis() - restTimeStart) / 1000 < restDuration) {
                    currentState = STATE_REST;
                }
            }
        }
        return currentState;
    }
}
