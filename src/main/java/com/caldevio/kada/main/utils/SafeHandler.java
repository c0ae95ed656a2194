/*
 * A Handler that stops accepting and delivering messages once released. It logs exceptions thrown
 * while handling a message instead of passing them to the looper, and clears each message's fields
 * after dispatch.
 */
package com.caldevio.kada.main.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldevio.logging.LogHelper;

public class SafeHandler extends Handler {

	private boolean released = false;
	
	public SafeHandler(Handler.Callback callback) {
		super(callback);
	}

	public SafeHandler() {
		super();
	}

	public SafeHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}

	public SafeHandler(Looper looper) {
		super(looper);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		
		// Handler's sendMessage, sendMessageDelayed and post route through here, so after release
		// they report failure by returning false.
		if (released) {
			return false;
		}
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public void dispatchMessage(Message msg) {
		
		if (released) {
			return ;
		}
		
		try {
			super.dispatchMessage(msg);
		} catch (Exception e) {
			LogHelper.logException(e);
		}
		
		// This runs even when handling threw, because the exception is caught above; it also
		// unlinks the message from this handler.
		recycleMessage(msg);
	}
	
	public void recycleMessage(Message msg) {
		
		msg.arg2 = 0;
		msg.arg1 = 0;
		msg.what = 0;
		msg.obj = null;
		msg.replyTo = null;
		msg.setTarget(null);
	}
	
	// 清除所有待处理消息，之后不再发送或分发消息
	public void release() {
		
		removeCallbacksAndMessages(null);
		
		// Only this line sets the flag, and nothing resets it, so a released handler stays inert.
		released = true;
	}

	// The main version's screens call release() by this name.
	public void destroy() {
		release();
	}
}
