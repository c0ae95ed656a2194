package com.caldevio.kada.main.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A {@link SafeHandler} of the screens: on the main thread unless another looper is given, and
 * silent once released.
 */
public class MainHandler extends SafeHandler {

    public MainHandler() {
        super(Looper.getMainLooper());
    }

    public MainHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
