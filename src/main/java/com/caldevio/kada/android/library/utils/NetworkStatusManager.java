package com.caldevio.kada.android.library.utils;

import android.content.Context;

import com.caldevio.kada.main.utils.NetworkMonitor;

/**
 * Keeps one NetworkMonitor following the connectivity broadcasts of the application.
 */
public class NetworkStatusManager {

    private static NetworkMonitor sMonitor;

    public static synchronized void init(Context context) {
        if (sMonitor != null) {
            sMonitor.stop();
        }
        sMonitor = new NetworkMonitor();
        sMonitor.start(context, null);
    }
}
