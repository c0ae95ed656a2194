package com.caldevio.kada.main.utils;

import com.caldevio.android.common.ServiceProxyFactory;

/**
 * The app's preferences for the alarm service: the "pres_manager" service.
 */
public class SettingsStore {

    public static PrefsManager getInstance() {
        return (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
    }
}
