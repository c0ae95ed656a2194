/*
 * Lazily created singleton that forwards int and boolean reads and writes to the PrefsManager
 * registered as the "pres_manager" service.
 */
package com.caldevio.kada.main.utils;

import com.caldevio.android.common.ServiceProxyFactory;

/**
 * The app's preferences for the older screens, kept in the "pres_manager" service.
 */
public class PreferenceStore {

    private static PreferenceStore sInstance;

    public static synchronized PreferenceStore getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceStore();
        }
        return sInstance;
    }

    /**
     * Looked up on every call rather than cached, so each access reaches whatever the factory
     * returns then; the cast fails if that service is no PrefsManager.
     */
    private PrefsManager prefs() {
        return (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs().putInt(key, value);
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key);
    }

    public void putBoolean(String key, boolean value) {
        prefs().putBoolean(key, value);
    }
}
