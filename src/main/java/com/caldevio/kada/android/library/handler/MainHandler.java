package com.caldevio.kada.android.library.handler;

import android.os.Looper;

import com.caldevio.kada.android.library.utils.SafeHandler;

/**
 * Handler of a page's UI messages; release drops pending ones and refuses later sends.
 */
public class MainHandler extends SafeHandler {

    public MainHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public void release() {
        destroy();
    }
}
