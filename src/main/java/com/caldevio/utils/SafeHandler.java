/*
 * Keeps the first version's class name while every handler behaviour comes from the main
 * SafeHandler; both constructors only call super.
 */
package com.caldevio.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The first version's name of {@link com.caldevio.kada.main.utils.SafeHandler}.
 */
public class SafeHandler extends com.caldevio.kada.main.utils.SafeHandler {

    public SafeHandler() {
        super();
    }

    public SafeHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
