/*
 * Runs a collection download (a story or picture-book collection) that does no downloading itself
 * but manages sub-tasks and merges their events. onExecute asks the subclass to add sub-tasks,
 * then blocks on a lock condition until the finished count reaches the total or the task is
 * cancelled. Each sub-task reports to mInternalSubTaskListener. That listener forwards item events
 * to collection listeners, keeps per-item progress in mTotalProgress, and publishes an averaged
 * percentage. Cancelling wakes the waiting thread and cancels whatever sub-tasks are still listed.
 */
package com.caldevio.kada.download;

import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.logger.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * 复合队列（故事集、绘本集）本身不执行下载的真正工作，只进行子任务的管理
 * </p>
 */
public abstract class CollectionDownloadTask extends DownloadTask {

    private final String TAG = "CDownloadTask";

    /**
     * Set through setTotalTasks. It is both the denominator of the aggregate progress and the
     * count onExecute waits for.
     */
    private int mSubTaskTotalCount = 0;

    private int mSubTaskFinishedCount = 0;

    /**
     * Listeners are held weakly, so one that has been collected yields null from get and is
     * skipped rather than kept alive.
     */
    private final List<WeakReference<IDownloadTaskListener>> mListeners = new ArrayList<WeakReference<IDownloadTaskListener>>(2);

    /**
     * 存放所有子任务的进度信息
     * key:单个子任务的itemId
     * value:该子任务的进度信息
     */
    private LongSparseArray<Integer> mTotalProgress = new LongSparseArray<Integer>();

    /**
     * Ids of committed sub-tasks that have not yet finished; cancelSubTasks cancels exactly these.
     */
    private final List<Long> mSubTaskList = new ArrayList<Long>();

    private final ReentrantLock mReentrantLock = new ReentrantLock();
    /**
     * Signalled whenever a sub-task finishes and on cancel, so the waiting loop in onExecute
     * rechecks its exit condition.
     */
    private final Condition mCheckSubTaskCondition = mReentrantLock.newCondition();


    /**
     * 监听subTask并进行汇总，分发给外部
     */
    final IDownloadTaskListener mInternalSubTaskListener = new IDownloadTaskListener() {

        @Override
        public void onStart(int downloadType, long itemId) {
            LogHelper.d(TAG, "item onStart: " + downloadType + " " + itemId);

            if (isCancel()) {
                return;
            }

            for (WeakReference<IDownloadTaskListener> r : mListeners) {
                IDownloadTaskListener l = r.get();
                // Only listeners that implement the collection interface receive per-item events;
                // plain listeners get only the collection's own events.
                ICollectionDownloadTaskListener cl = (l instanceof ICollectionDownloadTaskListener) ? (ICollectionDownloadTaskListener) l : null;
                if (null != cl) {
                    cl.onItemStart(downloadType, itemId);
                }
            }
        }

        @Override
        public void onProgress(int downloadType, long itemId, int progress) {
            LogHelper.d(TAG, "item onProgress: " + downloadType + " " + itemId + " " + progress);

            if (isCancel()) {
                return;
            }

            //分发子任务进度
            for (WeakReference<IDownloadTaskListener> r : mListeners) {
                IDownloadTaskListener l = r.get();
                ICollectionDownloadTaskListener cl = (l instanceof ICollectionDownloadTaskListener) ? (ICollectionDownloadTaskListener) l : null;
                if (null != cl) {
                    cl.onItemProgress(downloadType, itemId, progress);
                }
            }

            if (isCancel()) {
                return;
            }

            //收集全部子任务进度，分发复合任务进度
            int myProgress = 0;
            // The sum runs over every item seen so far; items that have not reported yet count as
            // 0.
            synchronized (mTotalProgress) {
                mTotalProgress.put(itemId, progress);
                for (int i = 0; i < mTotalProgress.size(); i++) {
                    myProgress = myProgress + mTotalProgress.valueAt(i);
                }
            }
            //全部子任务个数乘以100
            int totalCount = mSubTaskTotalCount * 100;
            // For example, 4 sub-tasks with recorded progress 100, 50 and 0 sum to 150, and 150 /
            // 400 * 100 gives 37. publishProgress then drops the value unless it is higher than
            // the last one sent.
            int downloadProgress = (int) (myProgress / (float) totalCount * 100);
            publishProgress(downloadProgress);
        }

        @Override
        public void onError(int downloadType, long itemId, Throwable error) {
            LogHelper.d(TAG, "item onError: " + downloadType + " " + itemId + " " + error.toString());

            if (isCancel()) {
                return;
            }

            for (WeakReference<IDownloadTaskListener> r : mListeners) {
                IDownloadTaskListener l = r.get();
                ICollectionDownloadTaskListener cl = (l instanceof ICollectionDownloadTaskListener) ? (ICollectionDownloadTaskListener) l : null;
                if (null != cl) {
                    cl.onItemError(downloadType, itemId, error);
                }
            }
        }

        @Override
        public void onFinish(int downloadType, long itemId, boolean isComplete) {
            LogHelper.d(TAG, "item onFinish: " + downloadType + " " + itemId + " " + isComplete);

            synchronized (mSubTaskList) {
                // itemId is boxed to Long, so List.remove(Object) removes by value rather than by
                // index.
                mSubTaskList.remove(itemId);
            }

            // This runs before the cancel check, so the finished count still rises and the waiting
            // thread is still signalled after a cancel.
            finishCountUp(itemId);

            if (!isComplete) {
                // One incomplete sub-task marks the whole collection incomplete.
                complete = false;
            }

            if (isCancel()) {
                return;
            }

            for (WeakReference<IDownloadTaskListener> r : mListeners) {
                IDownloadTaskListener l = r.get();
                ICollectionDownloadTaskListener cl = (l instanceof ICollectionDownloadTaskListener) ? (ICollectionDownloadTaskListener) l : null;
                if (null != cl) {
                    cl.onItemFinish(downloadType, itemId, isComplete);
                }
            }
        }
    };

    CollectionDownloadTask() {
    }

    @Override
    public List<WeakReference<IDownloadTaskListener>> getListener() {
        return mListeners;
    }

    @Override
    public void addListener(IDownloadTaskListener listener) {
        if (listener != null) {
            mListeners.add(new WeakReference<IDownloadTaskListener>(listener));
        }
    }

    protected abstract void onAddSubTasks();

    private void cancelSubTasks() {
        synchronized (mSubTaskList) {

            if (mSubTaskList.size() > 0) {
                // Cancels the still-pending sub-tasks and deletes their database items, under the
                // same monitor that onFinish uses to remove entries.
                DownloadManager.getInstance().cancelListWithDelDbItem(mSubTaskList, getSubTaskItemType());
                mSubTaskList.clear();
            }
        }
    }

    @Override
    public void onError(Throwable error) {

        super.onError(error);

        cancelSubTasks();
    }

    @Override
    public void cancel() {
        LogHelper.d(TAG, "cancel");
        super.cancel();
        try {
            mReentrantLock.lock();
            // Signalling requires holding the lock. Without this signal, a thread blocked in
            // onExecute would keep waiting until some sub-task finished.
            mCheckSubTaskCondition.signal();
        } finally {
            mReentrantLock.unlock();
        }
        cancelSubTasks();
    }

    @Override
    public final void onExecute() {
        if (isCancel()) {
            return;
        }

        // The subclass commits its sub-tasks and sets the total here, before the wait loop reads
        // the counts.
        onAddSubTasks();

        if (isCancel()) {
            return;
        }

        try {

            mReentrantLock.lockInterruptibly();

            // The loop guards against spurious wakeups. With a total of 0 it exits at once.
            while (!isSubTasksFinished() && !isCancel()) {
                mCheckSubTaskCondition.await();
                LogHelper.d(TAG, "wake up");
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt is treated as a cancel, so sub-tasks are cancelled too.
            cancel();
        } finally {
            // lockInterruptibly can throw before it acquires the lock, so unlock only if this
            // thread actually holds it.
            if (mReentrantLock.isHeldByCurrentThread()) {
                mReentrantLock.unlock();
            }
        }

        if (isCancel()) {
            return;
        }

        if (complete) {
            publishProgress(100);
        }

        LogHelper.d(TAG, "all done. ");

    }

    /**
     * 下载结束
     */
    @Override
    public void onFinish() {
        LogHelper.d(TAG, "onFinish");
        // The collection counts as complete only if every counted sub-task reported finish and
        // none was incomplete.
        complete = complete && (mSubTaskTotalCount == mSubTaskFinishedCount);
        super.onFinish();
    }

    protected abstract int getSubTaskItemType();

    void finishCountUp(long itemId) {
        synchronized (mTotalProgress) {
            mTotalProgress.put(itemId, 100);
        }
        try {
            mReentrantLock.lock();
            mSubTaskFinishedCount++;
            // Both the increment and the signal happen under the lock, so the waiter cannot miss
            // the change between its check and await.
            mCheckSubTaskCondition.signal();
        } finally {
            mReentrantLock.unlock();
        }
    }

    @Override
    public void reportProgress() {
        // Off the main thread the report runs directly; on the main thread it is posted to a
        // daemon task.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            performReportProgress();
        } else {
            IThread thread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
            thread.postDaemonTask(new Runnable() {
                @Override
                public void run() {
                    performReportProgress();
                }
            }, "progressReport");
        }
    }

    private void performReportProgress() {
        LongSparseArray<Integer> snapshot;
        synchronized (mTotalProgress) {
            // Copied under the lock so that replaying does not hold the monitor while calling
            // listeners.
            snapshot = mTotalProgress.clone();
        }
        for (int i = 0; i < snapshot.size(); i++) {
            int progress = snapshot.valueAt(i);
            if (progress < 100) {
                // Unfinished items are replayed through the internal listener, which re-sends item
                // progress and recomputes the aggregate. Finished items (100) are not repeated.
                mInternalSubTaskListener.onProgress(getSubTaskItemType(), snapshot.keyAt(i), progress);
            }
        }
        LogHelper.d(TAG, "performReportProgress");
        super.reportProgress();
    }

    void commitSubTask(long commitTaskId) {
        mSubTaskList.add(commitTaskId);
    }

    void setTotalTasks(int count) {
        mSubTaskTotalCount = count;
    }

    /**
     * Returns the monitor that onFinish and cancelSubTasks hold while changing mSubTaskList.
     */
    Object getSubTaskOpLock() {
        return mSubTaskList;
    }

    private boolean isSubTasksFinished() {
        LogHelper.d(TAG, "sub task finished:" + mSubTaskFinishedCount + ",total:" + mSubTaskTotalCount);
        // Uses >= rather than ==, so a count that passes the total still ends the wait.
        return mSubTaskFinishedCount >= mSubTaskTotalCount;
    }
}
