package com.caldevio.kada.main.utils;

import android.content.Context;

/**
 * The "connectivity_util" service: a {@link NetworkMonitor} that tells its listener whether the
 * network is available and whether it is wifi.
 */
public class ConnectivityUtil extends NetworkMonitor {

    public void initialize(final Context context, final ConnectivityListener listener) {
        start(context, new NetworkMonitor.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(boolean available, boolean mobileAvailable) {
                if (listener != null) {
                    listener.handleStateChanged(available, NetworkUtils.isWifiConnected(context));
                }
            }
        });
    }

    public interface ConnectivityListener {

        void handleStateChanged(boolean isAvailable, boolean isWiFiConnected);
    }
}
