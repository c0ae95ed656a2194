/*
 * Base class for download tasks that fans task events out to weakly held listeners. A volatile
 * flag makes cancel visible across threads, and once it is set, most event methods return early.
 * Progress is sent only when it rises, and the first error is the only one sent. onFinish reports
 * an error before finishing if the task never became complete.
 */
package com.caldevio.kada.download;

import android.os.Looper;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.download.IDownloadTask;
import com.caldevio.logger.LogHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class DownloadTask implements IDownloadTask {
    /**
     * Written by cancel and read from other threads, hence volatile.
     */
    private volatile boolean cancel = false;
    protected boolean complete = false;
    /**
     * Starts at -1 so that a first progress of 0 still passes the rising-only check.
     */
    private int mProgressLastNotify = -1;

    /**
     * Together with synchronized publishError, ensures listeners see at most one onError per task.
     */
    private boolean errorPublished = false;

    public abstract List<WeakReference<IDownloadTaskListener>> getListener();

    public abstract int getDownloadType();

    public void cancel() {
        LogHelper.d("DownloadTask", "task cancel : " + getItemId());
        cancel = true;
    }

    public void onStart() {
        if (isCancel()) {
            return;
        }
        if (null == getListener()) {
            return;
        }
        List<WeakReference<IDownloadTaskListener>> listeners = getListener();
        if (null == listeners) {
            return;
        }
        for (WeakReference<IDownloadTaskListener> r : listeners) {
            if (isCancel()) {
                return;
            }
            IDownloadTaskListener l = r.get();
            if (null != l) {
                l.onStart(getDownloadType(), getItemId());
            }
        }
    }

    public boolean isCancel() {
        return cancel;
    }

    synchronized void publishError(Throwable error) {
        if (isCancel()) {
            return;
        }
        if (errorPublished) {
            return;
        }
        errorPublished = true;
        // Any published error also makes the later onFinish report incomplete.
        complete = false;
        if (null == getListener()) {
            return;
        }
        List<WeakReference<IDownloadTaskListener>> listeners = getListener();
        if (null == listeners) {
            return;
        }
        for (WeakReference<IDownloadTaskListener> r : listeners) {
            if (isCancel()) {
                return;
            }
            IDownloadTaskListener l = r.get();
            if (null != l) {
                l.onError(getDownloadType(), getItemId(), error);
            }
        }
    }

    void publishProgress(int progress) {
        if (isCancel()) {
            return;
        }

        // Equal or lower values are dropped, so listeners see a strictly rising sequence; for
        // example, 40 after 40 is not sent.
        if (mProgressLastNotify >= progress) {
            return;
        }

        mProgressLastNotify = progress;

        performPublishProgress(progress);
    }

    private void performPublishProgress(int progress) {
        // reportProgress before any progress passes -1, which is clamped to 0 here.
        if (progress < 0) {
            progress = 0;
        }
        LogHelper.d("DownloadTask", "performPublishProgress:" + progress);
        List<WeakReference<IDownloadTaskListener>> listeners = getListener();
        if (null != listeners) {
            for (WeakReference<IDownloadTaskListener> r : listeners) {
                if (isCancel()) {
                    return;
                }
                IDownloadTaskListener l = r.get();
                if (l != null) {
                    l.onProgress(getDownloadType(), getItemId(), progress);
                }
            }
        }
    }

    public void onError(Throwable error) {
        if (isCancel()) {
            return;
        }
        publishError(error);
    }

    public void onFinish() {

        if (isCancel()) {
            return;
        }

        if (null == getListener()) {
            return;
        }

        // An incomplete task sends an error first. If an error was already published, publishError
        // returns without sending another.
        if (!complete) {
            publishError(new Throwable("unKnow error"));
        }

        List<WeakReference<IDownloadTaskListener>> listeners = getListener();
        if (null != listeners) {
            for (WeakReference<IDownloadTaskListener> r : listeners) {
                if (isCancel()) {
                    return;
                }
                IDownloadTaskListener l = r.get();
                if (l != null) {
                    l.onFinish(getDownloadType(), getItemId(), complete);
                }
            }
        }
    }

    public void reportProgress() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-sends the last value without the rising check, so listeners get the current state
            // again.
            performPublishProgress(mProgressLastNotify);
        } else {
            IThread thread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
            thread.postDaemonTask(new Runnable() {
                @Override
                public void run() {
                    performPublishProgress(mProgressLastNotify);
                }
            }, "progressReport");
        }
    }
}
