/*
 * Builds the threads for one named pool: every thread gets the same name built from poolName, and
 * the counter only feeds the log line.
 */
package com.caldevio.android.thread;

import com.caldevio.logging.LogHelper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

	private String poolName;
	private final AtomicInteger counter = new AtomicInteger(0);
	
	NamedThreadFactory(String poolName) {
		this.poolName = poolName;
	}
	
	@Override
	public Thread newThread(Runnable r) {
		counter.getAndIncrement();
		NamedThread th = new NamedThread(r, "ThreadPool_Item(" + poolName + ")");
		// A new Thread inherits daemon status and priority from the thread that creates it, so
		// both are reset here.
		if (th.isDaemon()) {
			th.setDaemon(false);
		}
		if (th.getPriority() != Thread.NORM_PRIORITY) {
			th.setPriority(Thread.NORM_PRIORITY);
		}
		LogHelper.verbose(ThreadService.TAG, poolName + " thread Number:" + counter.get());
		return th;
	}

	
}
