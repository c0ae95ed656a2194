package com.caldevio.kada.main.utils;

import android.content.Context;

/**
 * Starts screens; the work is done by {@link ActivityUtil}.
 */
public class ActivityLauncher {

    public static void startActivity(Context context, Class<?> activityClass) {
        ActivityUtil.next(context, activityClass);
    }
}
