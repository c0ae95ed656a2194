/*
 * Routes work to three kinds of pool: plain and daemon calls go to two MonitoredThreadPool
 * instances, and single calls go to per-name serial executors in a ThreadPoolExecutor-backed
 * ThreadPoolManager. Each call only adds a prefix to the description or key before delegating.
 */
package com.caldevio.android.thread;

import android.os.Handler;

import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.logging.LogHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class ThreadServiceImpl extends ThreadService {

	private static final int STATS_INTERVAL_MS = 30 * 1000;
	
	private MonitoredThreadPool networkPool;
	private MonitoredThreadPool daemonPool;
	private ThreadPoolManager singlePool;

	private Handler handler;

	private int cpuCount = AppUtils.getCpuCount();

	public ThreadServiceImpl() {
		init();
	}

	private void init() {
		// Sizes come from the CPU count: with 8 CPUs the core size is max(4, 2) = 4 and the limit
		// is max(17, 10) = 17; with 2 CPUs they are 2 and 10.
		networkPool = new MonitoredThreadPool(
						Math.max(cpuCount/2, 2),
						Math.max(cpuCount*2+1, 10),
						"NetworkThreadPool");
		
		daemonPool = new MonitoredThreadPool(
				Math.max(cpuCount/2, 2),
				Math.max(cpuCount*2+1, 10),
				"DaemonThreadPool");
		

		singlePool = new ThreadPoolManager();
	}
	
	@Override
	public void execute(Runnable r, String desc) {
		networkPool.execute(r, "Network_" + desc);
	}

	@Override
	public <T> Future<T> submit(Callable<T> worker, String desc) {
		return networkPool.submit(worker, "Network_" + desc);
	}

	@Override
	public void executeDaemon(Runnable r, String desc) {
		daemonPool.execute(r, "Daemon_" + desc);
	}

	@Override
	public <T> Future<T> submitDaemon(Callable<T> worker, String desc) {
		return daemonPool.submit(worker, "Daemon_" + desc);
	}
	
	@Override
	public void executeSingle(Runnable r, String desc) {
		// The prefix plus desc forms the pool key, so tasks with the same desc share one thread
		// and run in order.
		singlePool.execute("SingleThreadPool_"+desc, r);
	}

	@Override
	public <T> Future<T> submitSingle(Callable<T> worker, String desc) {
		return singlePool.submit("SingleThreadPool_"+desc, worker);
	}


	
	/**
	 * 输出线程池状态
	 */
	private Runnable statsTask = new Runnable() {

		@Override
		public void run() {
			LogHelper.debug(ThreadService.TAG, networkPool.describe());
			LogHelper.debug(ThreadService.TAG, daemonPool.describe());
			handler.postDelayed(statsTask, STATS_INTERVAL_MS);
		}
		
	};
	
}
