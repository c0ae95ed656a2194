// Stand-in for TalkingData's com.tendcloud.tenddata.TCAgent (not served): page and event statistics.
// Nothing is uploaded; with LOG_ON each report goes to logcat.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = false;

    public static void init(Context context) {
        log("init " + context.getPackageName());
    }

    /**
     * This stub only logs the flag. TalkingData records uncaught exceptions when the flag is true.
     */
    public static void setReportUncaughtExceptions(boolean report) {
        log("report uncaught exceptions: " + report);
    }

    public static void onPageStart(Context context, String pageName) {
        log("page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        log("page end " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, String> parameters) {
        log("event " + eventId + " " + label + " " + parameters);
    }

    private static void log(String message) {
        if (LOG_ON) {
            Log.d(TAG, message);
        }
    }
}
