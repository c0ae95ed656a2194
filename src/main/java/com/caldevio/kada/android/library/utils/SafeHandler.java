/*
 * A Handler with a one-way destroyed flag. Once destroy runs, pending messages and callbacks are
 * removed, sendMessageAtTime refuses new messages with false, and dispatch drops anything that
 * still arrives. While the handler is live, exceptions from handling are printed instead of
 * propagated, and each handled message is cleared afterward.
 */
package com.caldevio.kada.android.library.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 安全的Handler
 */
public class SafeHandler extends Handler {

    private boolean isDestroyed = false;

    public SafeHandler() {
        super();
    }

    public SafeHandler(Callback callback) {
        super(callback);
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    public SafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (isDestroyed) {
            return false;
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (isDestroyed) {
            return;
        }
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when handling threw, so the message drops its payload references either way.
        clearMessage(msg);
    }

    public void clearMessage(Message msg) {
        msg.arg2 = 0;
        msg.arg1 = 0;
        msg.what = 0;
        msg.obj = null;
        msg.replyTo = null;
        msg.setTarget(null);
    }

    /**
     * 资源清理
     */
    public void destroy(){
        removeCallbacksAndMessages(null);
        isDestroyed = true;
    }
}
