/*
 * Implements IThread with two separate pools, one for network work and one for daemon work,
 * prefixing each descriptor with its pool name. Extra methods forward to the same pools under
 * other names, and a ThreadPoolManager is created on first use for the single-thread calls. A
 * monitor runnable dumps both pools to the log and reschedules itself on mHandler.
 */
package com.caldevio.android.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.logger.LogHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class ThreadService implements IThread {
    /**
     * Read once, when the instance is built; both pool sizes are derived from it.
     */
    private int mCpuNumbers = AppUtils.getCpuNumber();

    /**
     * Worked sizes: with 8 CPUs the arguments are max(4,2)=4 and max(17,10)=17; with 2 CPUs they
     * are max(1,2)=2 and max(5,10)=10, so small devices still get the floor values.
     */
    private KdThreadPoolExecutor mNetworkPool = new KdThreadPoolExecutor(
            Math.max(mCpuNumbers / 2, 2),
            Math.max(mCpuNumbers * 2 + 1, 10), "NetworkThreadPool");

    private KdThreadPoolExecutor mDaemonPool = new KdThreadPoolExecutor(
            Math.max(mCpuNumbers / 2, 2),
            Math.max(mCpuNumbers * 2 + 1, 10), "DaemonThreadPool");

    /**
     * 30,000 ms, which is 30 seconds between pool dumps.
     */
    private static final int MonitorInterval = 1000 * 30;

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    @Override
    public void postNetworkTask(Runnable task, String descriptor) {
        // The descriptor gets a pool prefix, so a descriptor "sync" is posted as "Network_sync".
        mNetworkPool.post(task, "Network_" + descriptor);
    }


    @Override
    public <T> Future<T> postNetworkTask(Callable<T> task, String descriptor) {
        return mNetworkPool.post(task, "Network_" + descriptor);
    }

    @Override
    public void postDaemonTask(Runnable task, String descriptor) {
        mDaemonPool.post(task, "Daemon_" + descriptor);
    }

    @Override
    public <T> Future<T> postDaemonTask(Callable<T> task, String descriptor) {
        return mDaemonPool.post(task, "Daemon_" + descriptor);
    }

    /**
     * The same pools under the names that the older callers (and ThreadServiceImpl) use.
     */
    public void execute(Runnable task, String descriptor) {
        postNetworkTask(task, descriptor);
    }

    public <T> Future<T> submit(Callable<T> task, String descriptor) {
        return postNetworkTask(task, descriptor);
    }

    public void executeDaemon(Runnable task, String descriptor) {
        postDaemonTask(task, descriptor);
    }

    public <T> Future<T> submitDaemon(Callable<T> task, String descriptor) {
        return postDaemonTask(task, descriptor);
    }

    /**
     * Created lazily. Both methods that create it are synchronized on this instance, so two
     * concurrent first calls still build only one manager.
     */
    private ThreadPoolManager mSinglePool;

    /**
     * Tasks with the same descriptor run one after another on one thread.
     */
    public synchronized void executeSingle(Runnable task, String descriptor) {
        if (mSinglePool == null) {
            mSinglePool = new ThreadPoolManager();
        }
        mSinglePool.execute("SingleThreadPool_" + descriptor, task);
    }

    public synchronized <T> Future<T> submitSingle(Callable<T> task, String descriptor) {
        if (mSinglePool == null) {
            mSinglePool = new ThreadPoolManager();
        }
        return mSinglePool.submit("SingleThreadPool_" + descriptor, task);
    }

    private void startMonitor() {
    }

    private Runnable mMonitor = new Runnable() {
        @Override
        public void run() {
            LogHelper.d(TAG, mNetworkPool.dump());
            LogHelper.d(TAG, mDaemonPool.dump());
            // After each dump the runnable posts itself again, so once posted it repeats every
            // MonitorInterval.
            mHandler.postDelayed(mMonitor, MonitorInterval);
        }
    };
}
