/*
 * Runs tasks on a bounded thread pool and parks the overflow in an unbounded side queue that a
 * callback on the main looper drains. enqueue wraps each task in a TimedRunnable and hands it
 * straight to the executor while fewer than maxActive threads are busy. When the pool is full, or
 * the executor rejects the task, the task is buffered and scheduleMove starts moveTask. moveTask
 * reposts itself every 100 ms until the buffer is empty, and all access to the buffer and the
 * started flag goes through lock.
 */
package com.caldevio.android.thread;

import android.os.Handler;
import android.os.Looper;

import com.caldevio.logging.LogHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MonitoredThreadPool {
	private static final long MOVE_DELAY_MS = 100;

	private LinkedBlockingQueue<Runnable> queue = 
			new LinkedBlockingQueue<Runnable>();
	private ThreadPoolExecutor executor;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private int maxActive;
	private Object lock = new Object();
	private String poolName;
	
	/**
	 * The SynchronousQueue holds no tasks, so execute either passes the task to an idle thread or
	 * starts a new one, up to maxActive, and throws RejectedExecutionException once that many
	 * threads are all busy.
	 */
	MonitoredThreadPool(int coreActive, int maxActive, String poolName) {
		executor = new ThreadPoolExecutor(coreActive,
				maxActive,
				10, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(),
				new NamedThreadFactory(poolName));
		this.maxActive = maxActive;
		this.poolName = poolName;
	}

	void execute(Runnable r, String desc) {
		enqueue(r, desc);
	}

	public <T> Future<T> submit(Callable<T> worker, String desc) {
		FutureTask<T> ft = new FutureTask<T>(worker);
		enqueue(ft, desc);
		return ft;
	}
	
	private void enqueue(Runnable r, String desc) {
		TimedRunnable tr = new TimedRunnable(r, desc);
		LogHelper.verbose(ThreadService.TAG, "insert task: " + desc + "; activeCount/bufferSize: "
								+ executor.getActiveCount() + "/" + queue.size());
		synchronized (lock) {
			if  (executor.getActiveCount() < maxActive) {
				try {
					executor.execute(tr);
				} catch (RejectedExecutionException e) {
					LogHelper.logException(e);
					queue.add(tr);
					scheduleMove();
				}
			} else {
				queue.add(tr);
				scheduleMove();
			}
		}
	}
	
	private Runnable moveTask = new Runnable() {

		@Override
		public void run() {
			synchronized (lock) {
				// Fills only the free slots: with maxActive 10 and 7 threads active, up to 3
				// buffered tasks are moved; a zero or negative count moves none and waits for the
				// next 100 ms round.
				int moves = maxActive - executor.getActiveCount();
				LogHelper.verbose(ThreadService.TAG, "Move "
						+ "activeCount/bufferSize: "
						+ executor.getActiveCount() + "/" + queue.size());
				for (int i = 0; i < moves; i++) {
					Runnable r = queue.poll();
					if (r != null) {
						try {
							executor.execute(r);
						} catch (RejectedExecutionException e) {
							LogHelper.logException(e);
							queue.add(r);
							scheduleMove();
						}
					} else {
						break;
					}
				}
				if (queue.isEmpty()) {
					cancelMove();
				} else {
					handler.postDelayed(moveTask, MOVE_DELAY_MS);
				}
			}
		}
		
	};
	
	private void scheduleMove() {
		if (!started) {
			handler.postDelayed(moveTask, MOVE_DELAY_MS);
			started = true;
			LogHelper.verbose(ThreadService.TAG, "Start " + poolName);
		}
	}
	
	private void cancelMove() {
		handler.removeCallbacks(moveTask);
		started = false;
		LogHelper.verbose(ThreadService.TAG, "Stop " + poolName);
	}
	
	String describe() {
		return "Monitor Thread pool: " + poolName +
				"/activityCount: " + executor.getActiveCount() +
				"/poolSize: " + executor.getPoolSize();
	}

}
