/*
 * Groups jobs into JobList levels keyed by priority and runs the levels in ascending priority on
 * one worker thread. execute submits that loop to a new single-thread executor and waits at most
 * timeout ms. After a timeout the caller goes on, and the worker keeps running the remaining
 * levels, because shutdown lets a submitted task finish. Each level in turn blocks the worker only
 * for its key jobs, up to that level's own timeout.
 */
package com.caldevio.android.init;

import android.text.TextUtils;

import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.logger.LogHelper;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class InitFlow implements IInitJob {

    // 流程名
    protected String name;

    // 流程总超时时间
    protected int timeout;

    /**
     * A TreeMap iterates keys in ascending order, so levels added with priorities 10, 0 and 5 run
     * as 0, 5, 10.
     */
    protected Map<Integer, JobList> jobListMap;

    protected String processName;

    public InitFlow() {
        name = IConstants.DEFAULT_FLOW_NAME;
        timeout = IConstants.DEFAULT_TIMEOUT;

        jobListMap = new TreeMap<>();

        // The process name is read once here and passed to each job's selector only through
        // JobList, which reads its own copy.
        processName = AppUtils.getProcessName();
    }

    /**
     * 设置名字
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 添加初始化任务
     */
    public void addInitJob(int priority, String name, IInitJob job, IProcessSelector selector, boolean isKeyJob, long delay /* ms */) {
        if (job == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            // Jobs without a name get "Job" followed by the job's toString, for use in logs.
            name = IConstants.DEFAULT_JOB_NAME + job.toString();
        }

        // Jobs with the same priority are appended to the same level and are dispatched in the
        // order they were added.
        JobList jobList = jobListMap.get(priority);

        if (jobList == null) {
            jobList = new JobList(priority);
            jobListMap.put(priority, jobList);
        }

        jobList.addInitJob(new WrappedInitJob(name, job, selector, isKeyJob, delay));
    }

    /**
     * 设置JobList的超时时长
     */
    public void setJobListTimeout(int priority, int timeout) {
        // Only a level that already exists is changed, so call this after adding a job at that
        // priority; otherwise the value is silently dropped.
        JobList jobList = jobListMap.get(priority);
        if (jobList != null) {
            jobList.setTimeout(timeout);
        }
    }

    @Override
    public void execute() {
        LogHelper.d(IConstants.LOG_TAG, processName + "---Start init flow: " + name);
        long startTime = System.currentTimeMillis();

        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (Integer priority : jobListMap.keySet()) {
                    JobList jobList = jobListMap.get(priority);
                    if (jobList != null) {
                        jobList.startWork();
                    }
                }

                return true;
            }
        };

        ExecutorService service = Executors.newSingleThreadExecutor();
        Future<Boolean> result = service.submit(task);
        try {
            // The timeout bounds the wait for the whole flow, not for each level. For example,
            // three levels whose key jobs each use their full 1000 ms level timeout need about
            // 3000 ms, so with the default 2000 this returns after 2000 ms while the third level
            // is still running.
            result.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // A timeout or a failure in the worker is only logged; execute never throws it to the
            // caller.
            LogHelper.printStackTrace(e);
        }
        service.shutdown();

        long endTime = System.currentTimeMillis();
        LogHelper.d(IConstants.LOG_TAG, processName + "---Finish init flow " + name + ", time cost(ms): " + (endTime - startTime));
    }
}
