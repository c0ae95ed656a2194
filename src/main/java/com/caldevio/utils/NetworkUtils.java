package com.caldevio.utils;

import android.content.Context;

/**
 * The network state for the first version's screens; the work is done by the main version's
 * {@link com.caldevio.kada.main.utils.NetworkUtils}.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return com.caldevio.kada.main.utils.NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * "wifi", "mobile", "other" or "none".
     */
    public static String getNetConnType(Context context) {
        return com.caldevio.kada.main.utils.NetworkUtils.getNetworkType(context);
    }
}
