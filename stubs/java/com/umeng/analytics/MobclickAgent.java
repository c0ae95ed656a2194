// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (the old API is not served): page and event
// statistics. Nothing is uploaded; each report goes to logcat when Umeng logging is on.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {
    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static PageMode sPageMode = PageMode.AUTO;
    private static boolean sActivityDurationTrack = true;

    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
    }

    public static void openActivityDurationTrack(boolean enabled) {
        sActivityDurationTrack = enabled;
    }

    public static void onResume(Context context) {
        // With activity duration tracking off, this stub reports nothing from onResume or onPause.
        // Umeng still counts the session from these calls.
        if (sActivityDurationTrack) {
            UMConfigure.log("resume " + context.getClass().getName() + " (" + sPageMode + ")");
        }
    }

    public static void onPause(Context context) {
        if (sActivityDurationTrack) {
            UMConfigure.log("pause " + context.getClass().getName() + " (" + sPageMode + ")");
        }
    }

    public static void onPageStart(String pageName) {
        UMConfigure.log("page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        UMConfigure.log("page end " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        UMConfigure.log("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        UMConfigure.log("event " + eventId + " " + attributes);
    }
}
