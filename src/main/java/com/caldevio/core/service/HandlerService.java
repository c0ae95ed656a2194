/*
 * Base for services that need a main-thread handler. It lazily creates a SafeHandler on the main
 * looper with itself as the callback, forwards posted events to EventBus through that handler, and
 * keeps a lock-guarded synced flag that subclasses set and clear.
 */
package com.caldevio.core.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldevio.kada.main.utils.SafeHandler;

import de.greenrobot.event.EventBus;

public class HandlerService implements Handler.Callback {
	protected final int MSG_POST_EVENT = 100;
	private SafeHandler mHander = null;
	private boolean isSyncedWithServer = false;

	protected HandlerService() {
		super();
		getHandler();
	}

	/**
	 * After recycle the field is null, so the next call creates a new handler.
	 */
	protected SafeHandler getHandler(){
		if (mHander == null){
			mHander = new SafeHandler(Looper.getMainLooper(), this);
		}
		return mHander;
	}

	public void initialize() {
	}

	public void recycle() {
		if (mHander != null){
			mHander.release();
			mHander = null;
		}
	}

	/**
	 * handleMessage later posts the object to EventBus on the main thread.
	 */
	protected void postEvent(Object event) {
		synchronized (this) {
			Message message = getHandler().obtainMessage(MSG_POST_EVENT);
			message.what = MSG_POST_EVENT;
			message.obj = event;
			getHandler().sendMessage(message);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = false;
		switch (msg.what) {
		case MSG_POST_EVENT:
			EventBus.getDefault().post(msg.obj);
			handled = true;
			break;
		}
		return handled;
	}

	public boolean isSyncedWithServerDone(){
		synchronized (this) {
			return isSyncedWithServer;
		}
	}

	protected void setSyncedWithServerDone(boolean isDone){
		synchronized (this) {
			isSyncedWithServer = isDone;
		}
	}
}
