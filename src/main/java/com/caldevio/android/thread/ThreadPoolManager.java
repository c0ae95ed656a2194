/*
 * Keeps one single-thread executor per name, so tasks that share a name run one at a time in
 * submission order. execute creates the entry on first use and starts a check that runs
 * cleanupTask on the main looper every 2 s. cleanupTask shuts down and drops entries that have
 * been idle for more than 5 s, and stops rescheduling once the map is empty. The pools map also
 * serves as the lock for the entries and for the checking flag.
 */
package com.caldevio.android.thread;

import android.os.Handler;
import android.os.Looper;

import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	private static final long CHECK_DELAY_MS = 2 * 1000;
	private static final long IDLE_TIMEOUT_MS = 5 * 1000;

	private HashMap<String, PoolEntry> pools = new HashMap<String, PoolEntry>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean checking;

	<T> Future<T> submit(String name, Callable<T> worker) {
		FutureTask<T> ft = new FutureTask<T>(worker);
		execute(name, ft);
		return ft;
	}
	
	void execute(String name, Runnable r) {
		synchronized (pools) {
			PoolEntry pe = pools.get(name);
			if (pe == null) {
				pe = new PoolEntry(name);
				pools.put(name, pe);	
				LogHelper.verbose(ThreadService.TAG, "new Entry:" + name);
			}
			pe.enqueue(r);
			startCheck();
		}
	}
	
	private Runnable cleanupTask = new Runnable() {

		private List<String> toRemove = new ArrayList<String>();
		
		@Override
		public void run() {
			synchronized (pools) {
				for (Map.Entry<String,PoolEntry> e : pools.entrySet()) {
					if (e.getValue().isIdle()) {
						e.getValue().executor.shutdown();
						toRemove.add(e.getValue().name);
					}
				}
				LogHelper.verbose(ThreadService.TAG, pools.size() + " ThreadPool in Buffer");
				LogHelper.verbose(ThreadService.TAG, toRemove.size() + " to delete");
				// Keys are collected during the loop and removed afterwards, because removing from
				// the HashMap while iterating its entry set would throw
				// ConcurrentModificationException.
				for (String key: toRemove) {
					pools.remove(key);
				}
				toRemove.clear();
				if (!pools.isEmpty()) {
					handler.postDelayed(cleanupTask, CHECK_DELAY_MS);
				} else {
					checking = false;
					LogHelper.verbose(ThreadService.TAG, "stop check");
				}
			}			
		}
		
	};
	
	private void startCheck() {
		if (!checking) {
			handler.postDelayed(cleanupTask, CHECK_DELAY_MS);
			checking = true;
			LogHelper.verbose(ThreadService.TAG, "startCheck");
		}
	}
	
	class PoolEntry {
		String name;
		ThreadPoolExecutor executor;
		boolean running;
		long idleSince;
		
		PoolEntry (String name) {
			this.name = name;
			executor = new ThreadPoolExecutor(1,
					1,
					10, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(),
					new NamedThreadFactory(name));
		}

		void enqueue(Runnable r) {
			executor.execute(r);
			running = true;
		}
		
		boolean isIdle() {
			boolean result;
			LogHelper.verbose(ThreadService.TAG, name + ": activeCount: " + executor.getActiveCount() + "/Running:" + running);
			// The first check that finds no active thread after work was enqueued stamps
			// idleSince, and the pool counts as idle only after more than 5000 ms. With checks 2 s
			// apart and the stamp set at check 0, the pool is dropped at the check 6 s later. A
			// new enqueue sets running again and restarts this count.
			if (executor.getActiveCount() == 0 && running) {
				running = false;
				idleSince = System.currentTimeMillis();
			}
			result = !running && (System.currentTimeMillis() - idleSince) > IDLE_TIMEOUT_MS;
			return result;
		}
	}

}
