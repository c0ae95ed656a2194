package com.caldevio.kada.main.settings;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.AppConstants;
import com.caldevio.kada.main.utils.PrefsCache;

/**
 * The parent's time controls (use time, rest time, sleep hours) and a few app flags, kept in the
 * "pres_manager" preferences under the AppConstants keys.
 */
public class AppSettings {

    /** Use time in minutes when none was chosen. */
    private static final int DEFAULT_USE_MINUTES = 20;
    /** Rest time in seconds when none was chosen. */
    private static final int DEFAULT_REST_SECONDS = 10 * 60;
    private static final int DEFAULT_SLEEP_START_HOUR = 21;
    private static final int DEFAULT_SLEEP_END_HOUR = 7;

    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    private static final String KEY_PLAN_SUBSCRIBED = "KEY_PLAN_SUBSCRIBED";

    private static AppSettings sInstance;

    private String deviceId;

    public static synchronized AppSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AppSettings();
            sInstance.load();
        }
        return sInstance;
    }

    private static PrefsCache prefs() {
        return (PrefsCache) ServiceProxyFactory.getProxy().getService("pres_manager");
    }

    /**
     * Reads the values that are kept between calls.
     */
    public void load() {
        deviceId = prefs().getString(KEY_DEVICE_ID, "");
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * No use-time limit until the parent sets one.
     */
    public boolean isUnlimited() {
        return prefs().getBoolean(AppConstants.NO_LIMITING_USING_KEY, true);
    }

    public int getDurationMinutes() {
        int minutes = prefs().getInt(AppConstants.USE_TIME_KEY, DEFAULT_USE_MINUTES);
        return minutes > 0 ? minutes : DEFAULT_USE_MINUTES;
    }

    /**
     * Rest time in seconds.
     */
    public int getRestDuration() {
        return prefs().getInt(AppConstants.REST_TIME_KEY, DEFAULT_REST_SECONDS);
    }

    public int getSleepStartHour() {
        return prefs().getInt(AppConstants.SLEEP_TIME_KEY, DEFAULT_SLEEP_START_HOUR);
    }

    public int getSleepEndHour() {
        return prefs().getInt(AppConstants.WAKEUP_TIME_KEY, DEFAULT_SLEEP_END_HOUR);
    }

    public void setPlanSubscribed(boolean subscribed) {
        prefs().putBoolean(KEY_PLAN_SUBSCRIBED, subscribed);
    }
}
