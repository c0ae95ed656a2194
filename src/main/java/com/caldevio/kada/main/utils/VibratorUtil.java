/*
 * Wraps the system vibrator so callers can start or stop vibration without fetching the service
 * themselves; each call looks the service up again from the application context.
 */
package com.caldevio.kada.main.utils;

import android.content.Context;
import android.os.Vibrator;

import com.caldevio.kada.KaDaApplication;

/**
 * Vibrates the device (the medal screen does while a medal is shown).
 */
public class VibratorUtil {

    private static Vibrator vibrator() {
        return (Vibrator) KaDaApplication.applicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void Vibrate(long milliseconds) {
        Vibrator vibrator = vibrator();
        // A missing service or a device without vibration hardware turns the call into a no-op
        // instead of failing.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void cancel() {
        Vibrator vibrator = vibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
