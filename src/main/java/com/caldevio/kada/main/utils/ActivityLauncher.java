package com.caldevio.kada.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens; the work is done by {@link ActivityUtil}.
 */
public class ActivityLauncher {

    public static void start(Activity activity, Intent intent) {
        if (ActivityUtil.isValidContext(activity)) {
            activity.startActivity(intent);
        }
    }

    public static void startActivity(Context context, Class<?> activityClass) {
        ActivityUtil.next(context, activityClass);
    }
}
