package com.caldevio.kada.android.library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Screen sizes and dp/sp conversions from the display metrics. init keeps the application
 * context; before it, the system metrics are used.
 */
public class LocalDisplay {

    public static final int SCREEN_TYPE_NORMAL = 0;
    /**
     * Long screens, 18:9 and longer.
     */
    public static final int SCREEN_TYPE_HIGH = 1;
    /**
     * Screens wider than 3:2, such as tablets.
     */
    public static final int SCREEN_TYPE_WIDE = 2;

    /**
     * Width in dp that designs are drawn for; designedDP2px scales from it to the screen.
     */
    private static final int DESIGNED_WIDTH_DP = 375;

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static DisplayMetrics metrics() {
        if (sContext != null) {
            return sContext.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * The whole display, with the status and navigation bars.
     */
    private static DisplayMetrics realMetrics() {
        if (sContext == null) {
            return metrics();
        }
        DisplayMetrics real = new DisplayMetrics();
        WindowManager wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(real);
        return real;
    }

    public static int screenWidthPixels() {
        return metrics().widthPixels;
    }

    public static int screenHeightPixels() {
        return metrics().heightPixels;
    }

    public static float screenDensity() {
        return metrics().density;
    }

    public static int screenWidthDp() {
        DisplayMetrics dm = metrics();
        return (int) (dm.widthPixels / dm.density);
    }

    public static int getScreenWidthIncludeSystemView() {
        return realMetrics().widthPixels;
    }

    public static int getScreenHeightIncludeSystemView() {
        return realMetrics().heightPixels;
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()) + 0.5f);
    }

    /**
     * A size from a design DESIGNED_WIDTH_DP wide, scaled to this screen's width.
     */
    public static int designedDP2px(float designedDp) {
        return (int) (designedDp * screenWidthPixels() / DESIGNED_WIDTH_DP + 0.5f);
    }

    public static int getStatusBarHeight() {
        Resources resources = sContext != null ? sContext.getResources() : Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Long side over short side of the whole display: 18:9 or more is high, under 3:2 is wide.
     */
    public static int getScreenType() {
        DisplayMetrics dm = realMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        float ratio = (float) longSide / shortSide;
        if (ratio >= 2.0f) {
            return SCREEN_TYPE_HIGH;
        }
        if (ratio < 1.5f) {
            return SCREEN_TYPE_WIDE;
        }
        return SCREEN_TYPE_NORMAL;
    }

    public static boolean isHighScreen() {
        return getScreenType() == SCREEN_TYPE_HIGH;
    }
}
