/*
 * Wraps a task with a log description, runs it on the calling thread and logs how many
 * milliseconds it took; a null task runs nothing, and toString then reports it as recycled.
 */
package com.caldevio.android.thread;

import com.caldevio.logging.LogHelper;

public class TimedRunnable implements Runnable {

	private Runnable task;
	private String name;

	TimedRunnable(Runnable r, String n) {
		this.task = r;
		this.name = n;
	}

	@Override
	public void run() {

		if (task != null) {
			long start = System.currentTimeMillis();
			task.run();
			long exec = System.currentTimeMillis() - start;
			LogHelper.verbose(ThreadService.TAG, "task: " + name + " executed " + exec + "ms");
		}
	}

	public String toString() {
		return (task != null) ? name + "/" + task.toString() : name + " recycled";
	}
}
