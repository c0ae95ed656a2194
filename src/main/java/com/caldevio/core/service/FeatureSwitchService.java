package com.caldevio.core.service;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.main.utils.PrefsManager;

/**
 * Switch of the optional entries of a screen (such as the reserve button of the personalised
 * book), kept in the "pres_manager" preferences; on unless it was turned off there.
 */
public class FeatureSwitchService {

    private static final String KEY_FEATURE_SWITCH = "feature_switch_enabled";

    private static FeatureSwitchService sInstance;

    public static synchronized FeatureSwitchService getInstance() {
        if (sInstance == null) {
            sInstance = new FeatureSwitchService();
        }
        return sInstance;
    }

    public boolean isEnabled() {
        PrefsManager prefs = (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
        return prefs == null || prefs.getBoolean(KEY_FEATURE_SWITCH, true);
    }
}
