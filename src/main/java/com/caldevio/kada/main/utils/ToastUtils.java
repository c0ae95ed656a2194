/*
 * Every overload funnels into show(text, gravity), which drops empty text, re-posts itself to the
 * main looper when called from another thread, and then builds a short toast on the application
 * context.
 */
package com.caldevio.kada.main.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldevio.kada.KaDaApplication;

/**
 * Short toasts over the application context, from any thread.
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so any thread can post to it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showToast(String text) {
        show(text, -1);
    }

    public static void showToast(int resId) {
        showToast(AppUtils.getString(resId));
    }

    public static void showToast(String text, int gravity) {
        show(text, gravity);
    }

    public static void showToast(int resId, int gravity) {
        show(AppUtils.getString(resId), gravity);
    }

    public static void show(String text) {
        show(text, -1);
    }

    public static void showAtGravity(String text, int gravity) {
        show(text, gravity);
    }

    /**
     * Shows the text; a gravity of -1 keeps the system's place.
     */
    public static void show(final String text, final int gravity) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Toasts are built on the main thread: a background caller posts the same call and returns
        // at once, so the toast appears later, after this method has returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(text, gravity);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(KaDaApplication.applicationContext(), text, Toast.LENGTH_SHORT);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
