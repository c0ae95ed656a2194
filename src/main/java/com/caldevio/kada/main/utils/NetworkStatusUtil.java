/*
 * Maps the text kind from NetworkUtils.getNetworkType to an integer code; the checks run in order,
 * and any text not matched, including "other" or an unexpected value, falls through to TYPE_OTHER.
 */
package com.caldevio.kada.main.utils;

import android.content.Context;

/**
 * The network kind as a code: 3 none, 4 wifi, 5 another kind, 6 mobile.
 */
public class NetworkStatusUtil {

    public static final int TYPE_NONE = 3;
    public static final int TYPE_WIFI = 4;
    public static final int TYPE_OTHER = 5;
    public static final int TYPE_MOBILE = 6;

    public static int getNetworkType(Context context) {
        String type = NetworkUtils.getNetworkType(context);
        // Calling equals on the literal keeps a null type text from throwing.
        if ("wifi".equals(type)) {
            return TYPE_WIFI;
        }
        if ("mobile".equals(type)) {
            return TYPE_MOBILE;
        }
        if ("none".equals(type)) {
            return TYPE_NONE;
        }
        return TYPE_OTHER;
    }
}
