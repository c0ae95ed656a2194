package com.caldevio.kada.main.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A {@link SafeHandler} on the main thread: a failing message is logged instead of ending the
 * app (the players give it to the system's subtitle controller for that).
 */
public class IconMessageHandler extends SafeHandler {

    public IconMessageHandler() {
        super(Looper.getMainLooper());
    }

    public IconMessageHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
