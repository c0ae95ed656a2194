package com.caldevio.kada.main.views.helper;

import android.content.Context;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * Tells the user an input is wrong.
 */
public class InputHelper {

    /**
     * Shakes the field sideways a few times.
     */
    public static void showError(Context context, EditText input) {
        float offset = 8 * context.getResources().getDisplayMetrics().density;
        TranslateAnimation shake = new TranslateAnimation(0, offset, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(4));
        input.startAnimation(shake);
        input.requestFocus();
    }
}
