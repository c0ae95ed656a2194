/*
 * Tears down one priority level by calling each job's onDestroy on daemon tasks from the
 * "thread_service" service. It mirrors JobList.startWork: the same process selection, a split into
 * key and non-key jobs, and a latch that blocks up to timeout ms for the key jobs only. Unlike
 * start-up, no per-job delay is applied. A job that is not a WrappedLifecycleInitJob still counts
 * down the latch, so the wait ends normally.
 */
package com.caldevio.android.init;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.logger.LogHelper;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LifecycleJobList extends JobList {

    public LifecycleJobList(int level) {
        super(level);
    }

    public void onDestroy() {
        if(printLog){
            LogHelper.d(LOG_TAG, processName + "---Start destroy job list level: " + level);
        }

        long startTime = System.currentTimeMillis();
        Vector<WrappedInitJob> keyJobs = new Vector<>();
        for (WrappedInitJob wrappedJob : jobList) {

            // Teardown uses the same selector as start-up, so only jobs that started in this
            // process are torn down here.
            if (!wrappedJob.isSelectedProcess(processName)) {
                continue;
            }
            // Non-key teardown is posted and not waited for, so it may overlap the next level's
            // teardown.
            if (!wrappedJob.isKeyJob()) {// 非关键任务
                ((IThread)ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new ParallelDestroyTask(wrappedJob), "WrappedInitJob");
            } else {
                keyJobs.add(wrappedJob);
            }
        }

        if (keyJobs.size() > 0) {
            // The latch starts at the number of selected key jobs, and each ParallelDestroyTask
            // built with it counts down once.
            CountDownLatch counter = new CountDownLatch(keyJobs.size());
            for (WrappedInitJob wrappedJob : keyJobs) {
                ((IThread)ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new ParallelDestroyTask(wrappedJob, counter), "WrappedInitJob");
            }
            try {
                // After the timeout this returns while slower key teardowns continue on their own
                // threads.
                counter.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LogHelper.printStackTrace(e);
            }
        }

        long endTime = System.currentTimeMillis();
        if(printLog) {
            LogHelper.d(LOG_TAG, processName + "---Finish destroy job list level: " + level + ", time cost(ms): " + (endTime - startTime));
        }
    }

    /**
     * Runs one job's teardown on a daemon task; the latch is null for non-key jobs.
     */
    private class ParallelDestroyTask implements Runnable {
        private WrappedInitJob job;
        private CountDownLatch counter;

        public ParallelDestroyTask(WrappedInitJob job) {
            this.job = job;
        }

        public ParallelDestroyTask(WrappedInitJob job, CountDownLatch counter) {
            this.job = job;
            this.counter = counter;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            if(printLog) {
                LogHelper.d(LOG_TAG, processName + "---Job list level " + level + ", start destroy " + ((counter != null) ? "blocking" : "") + " job :" + job.getName());
            }

            // Only lifecycle wrappers have a teardown step; for any other wrapper this task just
            // counts down and logs.
            if (job instanceof WrappedLifecycleInitJob) {
                try {
                    ((WrappedLifecycleInitJob) job).onDestroy();
                } catch (RuntimeException e) {
                    LogHelper.printStackTrace(e);
                }
            }
            // A runtime exception from onDestroy is logged above, so this countDown still runs
            // and the wait does not run until its timeout.
            if (counter != null) {
                counter.countDown();
            }

            long endTime = System.currentTimeMillis();
            if(printLog) {
                LogHelper.d(LOG_TAG, processName + "---Job list " + level + ", finish destroy " + ((counter != null) ? "blocking" : "") + " job :" + job.getName()
                        + ", time cost(ms): " + (endTime - startTime));
            }
        }
    }
}
