/*
 * Wraps an IInitJob together with its name, process selector, key-job flag and start delay, which
 * JobList reads when scheduling. execute logs and swallows any Throwable from the job, so a
 * failing job does not stop a worker or leave a latch count pending.
 */
package com.caldevio.android.init;

import com.caldevio.logger.LogHelper;

public class WrappedInitJob {

    protected IProcessSelector selector;

    protected String name;
    protected IInitJob job;
    protected boolean isKeyJob;
    protected long delay;


    public String getName() {
        return name;
    }

    public boolean isKeyJob() {
        return isKeyJob;
    }

    public long getDelay() {
        return delay;
    }

    public boolean isSelectedProcess(String processName) {
        if (selector != null) {
            return selector.isSelectedProcess(processName);
        }
        // A null selector means the job runs in every process.
        return true;
    }

    public WrappedInitJob(String name, IInitJob job, IProcessSelector selector, boolean isKeyJob, long delay) {
        this.name = name;
        this.job = job;
        this.selector = selector;
        this.isKeyJob = isKeyJob;
        this.delay = delay;
    }

    public void execute() {
        try {
            job.execute();
        } catch (Throwable e) {
            // Errors are caught as well as exceptions, so the caller's next steps always run.
            LogHelper.e(IConstants.LOG_TAG, "Job [" + name + "] execute exception", e);
        }
    }
}
