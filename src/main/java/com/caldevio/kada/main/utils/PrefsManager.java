/*
 * Drops a key from both the in-memory cache and the stored preferences kept by PrefsCache.
 */
package com.caldevio.kada.main.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The "pres_manager" service: the app's preferences, kept by {@link PrefsCache}.
 */
public class PrefsManager extends PrefsCache implements IPrefsCache {

    public PrefsManager(Context context) {
        super(context);
    }

    /**
     * Empty keys, or a null inherited cache or prefs, make this a no-op; apply saves the removal
     * asynchronously.
     */
    public synchronized void removeKey(String key) {
        if (TextUtils.isEmpty(key) || cache == null || prefs == null) {
            return;
        }
        cache.remove(key);
        prefs.edit().remove(key).apply();
    }
}
