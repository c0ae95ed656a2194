package com.caldevio.utils;

import android.content.Context;
import android.graphics.Point;

import com.caldevio.kada.main.utils.ScreenUtils;

/**
 * Screen sizes of the first version's screens; the work is done by {@link ScreenUtils}.
 */
public class ScreenUtil {

    public static Point getScreenSize(Context context) {
        return ScreenUtils.getScreenSize(context);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dip2px(context, dp);
    }
}
