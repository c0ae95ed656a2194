/*
 * Gives services a main-looper handler, posts events to the default EventBus through it, and keeps
 * a synchronized synced-with-server flag for subclasses.
 */
package com.caldevio.core.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldevio.kada.main.utils.SafeHandler;

import de.greenrobot.event.EventBus;

public class BaseService implements Handler.Callback {
	protected final int MSG_POST_EVENT = 100;
	private SafeHandler mHander = null;
	private boolean isSyncedWithServer = false;

	protected BaseService() {
		getHandler();
	}
	
	protected SafeHandler getHandler() {
		// Created lazily, so a call after recycle builds a new handler on the main looper.
		if (mHander == null) {
			mHander = new SafeHandler(Looper.getMainLooper(), this);
		}
		return mHander;
	}

	public void recycle() {
		if (null != mHander) {
			mHander.destroy();
			mHander = null;
		}
	}
	
	protected void postEvent(Object event) {
		synchronized (this) {
			// The event reaches EventBus from handleMessage on the main looper, not on the
			// caller's thread.
			Message message = getHandler().obtainMessage(MSG_POST_EVENT);
			message.what = MSG_POST_EVENT;
			message.obj = event;
			getHandler().sendMessage(message);
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		boolean result = false;
		// Returning false for other codes lets the Handler process the message itself.
		if (message.what == MSG_POST_EVENT) {
			EventBus.getDefault().post(message.obj);
			result = true;
		}
		return result;
	}
	public boolean isSyncedWithServerDone(){
		synchronized (this) {
			return isSyncedWithServer;
		}
	}

	protected void setSyncedWithServerDone(boolean synced){
		synchronized (this) {
			isSyncedWithServer = synced;
		}
	}

	public void initialize(){

	}

}
