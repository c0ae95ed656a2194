package com.caldevio.kada.android.library.utils;

import android.os.Looper;

/**
 * Main-thread handler for delayed work; cancelAll drops what is pending, release also refuses
 * everything sent later.
 */
public class DelayHandler extends SafeHandler {

    public DelayHandler() {
        super(Looper.getMainLooper());
    }

    public DelayHandler(Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public void cancelAll() {
        removeCallbacksAndMessages(null);
    }

    public void release() {
        destroy();
    }
}
