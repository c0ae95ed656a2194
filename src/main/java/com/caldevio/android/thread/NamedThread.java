/*
 * Thread with a fixed name whose run times the wrapped work and logs the elapsed milliseconds; an
 * InternalError thrown by the work is logged instead of propagated.
 */
package com.caldevio.android.thread;

import com.caldevio.logging.LogHelper;

public class NamedThread extends Thread {

	public NamedThread(String name) {
		super();
		setName(name);
	}

	public NamedThread(Runnable r, String name) {
		super(r);
		setName(name);
	}

	@Override
	public void run() {
		try {
			long start = System.currentTimeMillis();
			super.run();
			long exec = System.currentTimeMillis() - start;
			LogHelper.verbose(ThreadService.TAG, "Thread: " + getName() + " executed " + exec + "ms");
		} catch (InternalError e) {
			LogHelper.error(ThreadService.TAG, "Thread run error.", e);
		}
	}

}
