/*
 * Static facade whose methods each forward to the same-named method of ScreenUtils, so sizes and
 * conversions follow its rules; the no-argument width and height use the application context
 * there.
 */
package com.caldevio.kada.main.utils;

import android.content.Context;
import android.graphics.Point;

/**
 * Screen sizes; the work is done by {@link ScreenUtils}.
 */
public class ScreenUtil {

    public static Point getScreenSize(Context context) {
        return ScreenUtils.getScreenSize(context);
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dip2px(context, dp);
    }
}
