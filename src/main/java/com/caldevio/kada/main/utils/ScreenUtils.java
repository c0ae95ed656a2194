/*
 * Reads screen and window sizes from the WindowManager, the resource display metrics and the decor
 * view, and converts dp to pixels with the display density. Overloads without a context use the
 * application context, and getBottomMargin converts the coin game's fixed margin with dip2px.
 */
package com.caldevio.kada.main.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.caldevio.kada.KaDaApplication;

/**
 * Screen sizes and dp conversions.
 */
public class ScreenUtils {

    /** Space the coin game keeps below its player, in dp. */
    private static final float GAME_BOTTOM_MARGIN_DP = 100;

    /**
     * The display's full size in pixels.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // getRealSize covers the whole display including system bars, so this can exceed the
            // metrics-based getScreenHeight.
            windowManager.getDefaultDisplay().getRealSize(size);
        }
        // When there is no window manager or the real size came back zero in either dimension, the
        // resource display metrics are used instead.
        if (size.x == 0 || size.y == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            size.set(metrics.widthPixels, metrics.heightPixels);
        }
        return size;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(KaDaApplication.applicationContext());
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(KaDaApplication.applicationContext());
    }

    /**
     * Height of the activity's visible window area.
     */
    public static int getWindowHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // An empty visible frame, such as before the decor view is laid out, falls back to the
        // metrics height.
        return frame.height() > 0 ? frame.height() : getScreenHeight(activity);
    }

    public static int getStatusBarHeight(Context context) {
        // The height is looked up by name in the framework's resources; an id of 0 means it was
        // not found, giving 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getBottomMargin(Context context) {
        return dip2px(context, GAME_BOTTOM_MARGIN_DP);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.75 is 27.5, plus 0.5 is 28.
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
