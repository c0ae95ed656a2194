/*
 * Handler that goes silent once destroy() is called: sends are refused, pending messages are
 * removed and dispatch is skipped. Exceptions thrown while handling a message are logged instead
 * of propagated. Each dispatched message has its fields cleared afterwards.
 */
package com.caldevio.kada.module.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldevio.logger.LogHelper;

@Deprecated
public class MediaSafeHandler extends Handler {
    private boolean isDestroyed = false;

    public MediaSafeHandler() {
        super();
    }

    public MediaSafeHandler(Callback callback) {
        super(callback);
    }

    public MediaSafeHandler(Looper looper) {
        super(looper);
    }

    public MediaSafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // sendMessage, sendMessageDelayed, post and postDelayed route through sendMessageAtTime,
        // so this check refuses them with false.
        if (isDestroyed) {
            return false;
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (isDestroyed){
            return;
        }
        try{
            super.dispatchMessage(msg);
        }catch(Exception e){
            LogHelper.printStackTrace(e);
        }
        // Runs even after a caught exception, dropping the message's obj and target references.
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

    public void destroy() {
        removeCallbacksAndMessages(null);
        isDestroyed = true;
    }
}
