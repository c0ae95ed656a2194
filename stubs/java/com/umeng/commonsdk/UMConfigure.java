// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (the old API is not served): SDK set-up. The
// stand-in sends nothing anywhere; with logging on, the Umeng stand-ins write what they would
// report to logcat.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean sLogEnabled;

    public static void init(Context context, int deviceType, String pushSecret) {
        log("init device type " + deviceType + " for " + context.getPackageName());
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void log(String message) {
        if (sLogEnabled) {
            Log.d("Umeng", message);
        }
    }
}
