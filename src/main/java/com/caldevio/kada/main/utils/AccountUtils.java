package com.caldevio.kada.main.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * What the user has allowed the app to do.
 */
public class AccountUtils {

    /**
     * Whether the app may draw its floating player over other apps.
     */
    public static boolean canShowFloatingWindow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
