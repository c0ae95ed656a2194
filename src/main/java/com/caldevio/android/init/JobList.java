/*
 * Holds the jobs of one priority level and starts them on daemon tasks from the "thread_service"
 * service. Non-key jobs are posted and not waited for, so they may still be running when the next
 * level starts. Key jobs each count down a shared latch, and startWork blocks up to timeout ms for
 * them. The level timeout defaults to 1000 ms, separate from the flow's own timeout. A job's delay
 * is slept inside its task, so for a key job the delay counts against this level's wait.
 */
package com.caldevio.android.init;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.logger.LogHelper;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JobList {
    protected final static String LOG_TAG = IConstants.LOG_TAG;
    protected final static long DEFAULT_TIMEOUT = 1000;

    protected Vector<WrappedInitJob> jobList;
    protected long timeout;

    protected int level;

    protected String processName;

    /**
     * The debug flag is copied at construction and controls all of this level's log lines.
     */
    protected boolean printLog = LogHelper.DEBUG;

    public JobList(int level) {
        this.timeout = DEFAULT_TIMEOUT;
        this.jobList = new Vector<WrappedInitJob>();
        this.level = level;

        processName = AppUtils.getProcessName();
    }

    /**
     * 设置超时时长
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addInitJob(WrappedInitJob job) {
        jobList.add(job);
    }

    /**
     * 开始执行JobList中的Job
     * 标记为KeyJob的任务会放到CountDownLatch中执行(受timeout控制)，CountDownLatch中的job执行结束才会继续其他job的执行
     * 未被标记为KeyJob的任务则会直接放在线程池中执行
     */
    public void startWork() {
        if(printLog){
            LogHelper.d(LOG_TAG, processName + "---Start job list level: " + level);
        }
        long startTime = System.currentTimeMillis();
        Vector<WrappedInitJob> keyJobs = new Vector<WrappedInitJob>();

        for (WrappedInitJob job : jobList) {

            // A job whose selector rejects this process is neither run nor counted in the latch.
            if (!job.isSelectedProcess(processName)) {
                continue;
            }
            // Non-key jobs are posted during this loop, before any key job is posted.
            if (!job.isKeyJob()) {// 非关键任务
                ((IThread)ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new ParallelTask(job), "WrappedInitJob");
            } else {
                keyJobs.add(job);
            }
        }

        if (keyJobs.size() > 0) {
            // The latch starts at the number of selected key jobs, and each ParallelTask built
            // with it counts down once.
            CountDownLatch counter = new CountDownLatch(keyJobs.size());
            for (WrappedInitJob job : keyJobs) {
                ((IThread)ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new ParallelTask(job, counter), "WrappedInitJob");
            }
            try {
                // The result of await is ignored: after the timeout startWork returns even if key
                // jobs are still running. For example, with two key jobs of which one takes 1500
                // ms, this returns at about 1000 ms.
                counter.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LogHelper.printStackTrace(e);
            }
        }

        long endTime = System.currentTimeMillis();
        if(printLog) {
            LogHelper.d(LOG_TAG, processName + "---Finish job list level: " + level + ", time cost(ms): " + (endTime - startTime));
        }
    }

    /**
     * Runs one job on a daemon task; the latch is null for non-key jobs, which marks them as not
     * waited for.
     */
    private class ParallelTask implements Runnable {
        private WrappedInitJob job;
        private CountDownLatch counter;

        public ParallelTask(WrappedInitJob job) {
            this.job = job;
        }

        public ParallelTask(WrappedInitJob job, CountDownLatch counter) {
            this.job = job;
            this.counter = counter;
        }

        @Override
        public void run() {
            // 如果没设置延时执行，则立即执行，否则根据设置的时长sleep后再执行
            if (job.getDelay() > 0) {
                if(printLog) {
                    LogHelper.d(LOG_TAG, processName + "---Job list level " + level + ", job :" + job.getName() + " sleep " + job.getDelay() + "ms before executing.");
                }
                try {
                    // If the sleep is interrupted, the exception is logged and the job still runs
                    // at once.
                    Thread.sleep(job.getDelay());
                } catch (InterruptedException e) {
                    LogHelper.printStackTrace(e);
                }
            }

            long startTime = System.currentTimeMillis();
            if(printLog) {
                LogHelper.d(LOG_TAG, processName + "---Job list level " + level + ", start " + ((counter != null) ? "blocking" : "") + " job :" + job.getName());
            }
            // WrappedInitJob.execute logs any Throwable from the job, so control always reaches
            // the countDown below.
            job.execute();
            if (counter != null) {
                counter.countDown();
            }
            long endTime = System.currentTimeMillis();
            if(printLog) {
                LogHelper.d(LOG_TAG, processName + "---Job list level " + level + ", finish " + ((counter != null) ? "blocking" : "") + " job :" + job.getName()
                        + ", time cost(ms): " + (endTime - startTime));
            }
        }
    }
}
