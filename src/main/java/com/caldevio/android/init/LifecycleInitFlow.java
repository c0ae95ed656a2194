/*
 * A flow whose levels are LifecycleJobList and whose jobs are WrappedLifecycleInitJob, so the same
 * jobs can later be torn down. onDestroy walks the levels in ascending priority on a new
 * single-thread worker, as execute does. It waits at most the flow's timeout; after that the
 * caller goes on while the worker finishes the remaining levels. For each level, teardown applies
 * the same process selection and key-job waiting as start-up.
 */
package com.caldevio.android.init;

import android.text.TextUtils;

import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LifecycleInitFlow extends InitFlow {

    @Override
    public void addInitJob(int priority, String name, IInitJob job, IProcessSelector selector, boolean isKeyJob, long delay /* ms */) {
        if (job == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            name = IConstants.DEFAULT_JOB_NAME + job.toString();
        }

        JobList jobList = jobListMap.get(priority);

        if (jobList == null) {
            // Levels are created here as LifecycleJobList so that onDestroy can reach them.
            jobList = new LifecycleJobList(priority);
            jobListMap.put(priority, jobList);
        }

        // Each job is wrapped so that teardown can call its onDestroy when the job implements
        // ILifecycleInitJob.
        jobList.addInitJob(new WrappedLifecycleInitJob(name, job, selector, isKeyJob, delay));
    }

    public void onDestroy() {
        LogHelper.d(IConstants.LOG_TAG, processName + "---Start destroy flow: " + name);
        long startTime = System.currentTimeMillis();

        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The priorities are copied into a list in ascending order, and the loop then
                // reads each level with get.
                ArrayList<Integer> keySet = new ArrayList<>();
                for (Integer priority : jobListMap.keySet()) {
                    keySet.add(priority);
                }
                for (Integer priority : keySet) {
                    JobList jobList = jobListMap.get(priority);
                    // A level that is a plain JobList is skipped during teardown.
                    if (jobList != null && jobList instanceof LifecycleJobList) {
                        ((LifecycleJobList) jobList).onDestroy();
                    }
                }

                return true;
            }
        };

        ExecutorService service = Executors.newSingleThreadExecutor();
        Future<Boolean> result = service.submit(task);
        try {
            // Teardown uses the same flow timeout as start-up and only logs a timeout or failure.
            result.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
        service.shutdown();

        long endTime = System.currentTimeMillis();
        LogHelper.d(IConstants.LOG_TAG, processName + "---Finish destroy init flow " + name + ", time cost(ms): " + (endTime - startTime));
    }
}
