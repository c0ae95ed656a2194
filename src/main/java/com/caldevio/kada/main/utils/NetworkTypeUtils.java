package com.caldevio.kada.main.utils;

import android.content.Context;

/**
 * The network kind as a code, the same codes as {@link NetworkStatusUtil}: 4 wifi, 6 mobile.
 */
public class NetworkTypeUtils {

    public static int getNetworkType(Context context) {
        return NetworkStatusUtil.getNetworkType(context);
    }
}
