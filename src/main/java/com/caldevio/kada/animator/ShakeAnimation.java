/*
 * Shakes a view sideways by starting a TranslateAnimation on it; a null view is ignored. The
 * distance is given in dp and turned into pixels with the screen density.
 */
package com.caldevio.kada.animator;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Shakes a view sideways, as a hint that its input was wrong.
 */
public class ShakeAnimation {

    private static final int SHAKE_DISTANCE_DP = 8;
    private static final int SHAKE_CYCLES = 4;
    private static final long SHAKE_DURATION = 500;

    public static void play(Context context, View view) {
        if (view == null) {
            return;
        }
        float distance = SHAKE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        TranslateAnimation shake = new TranslateAnimation(0, distance, 0, 0);
        // CycleInterpolator swings the offset as a sine, so the view moves between minus and plus
        // the distance 4 times in 500 ms. At density 2 that is ±16 px, with one cycle every 125
        // ms.
        shake.setInterpolator(new CycleInterpolator(SHAKE_CYCLES));
        shake.setDuration(SHAKE_DURATION);
        view.startAnimation(shake);
    }
}
