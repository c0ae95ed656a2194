/*
 * Static screen-size cache plus dp and sp conversions. Every conversion reads LocalDisplay at call
 * time, while screenWidth, screenHeight and useFullValue change only when setScreen runs.
 */
package com.caldevio.kada.android.library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size fields and dp conversions over LocalDisplay. The fields start from the system
 * metrics and are set again by init.
 */
public class DensityUtils {

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Long screens take the full-size variant of a launch image.
     */
    public static boolean useFullValue;

    static {
        setScreen(Resources.getSystem().getDisplayMetrics());
    }

    public static void init(Context context) {
        // LocalDisplay gets the context first, so the isHighScreen check inside setScreen measures
        // the real display of this context instead of the system metrics.
        LocalDisplay.init(context);
        setScreen(context.getResources().getDisplayMetrics());
    }

    private static void setScreen(DisplayMetrics metrics) {
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        useFullValue = LocalDisplay.isHighScreen();
    }

    /**
     * The four dp names give the same result, rounded to the nearest pixel: 1.5 dp at density 3
     * gives 4.5 + 0.5, which is 5.
     */
    public static int dip2px(float dp) {
        return LocalDisplay.dp2px(dp);
    }

    public static int dipToPx(float dp) {
        return LocalDisplay.dp2px(dp);
    }

    public static int dp2px(float dp) {
        return LocalDisplay.dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return LocalDisplay.dp2px(dp);
    }

    public static float dpToPxFloat(float dp) {
        return dp * LocalDisplay.screenDensity();
    }

    /**
     * Truncates: 1.5 dp at density 3 gives 4.5, which becomes 4, while dpToPxRounded gives 5.
     */
    public static int dpToPxInt(float dp) {
        return (int) dpToPxFloat(dp);
    }

    public static int dpToPxRounded(float dp) {
        return Math.round(dpToPxFloat(dp));
    }

    public static int sp2px(float sp) {
        return LocalDisplay.sp2px(sp);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the platform has no status_bar_height resource.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
