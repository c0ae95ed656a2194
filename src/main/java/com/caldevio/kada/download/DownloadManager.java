/*
 * Keeps one process-wide registry of running downloads for four kinds of item, keyed first by type
 * (1 story, 2 story collection, 3 book, 4 book collection) and then by item id, and mirrors each
 * item's state into the download database. The public download calls post work to the daemon
 * thread service. That work writes or resets the item's row, builds a task wired to one of two
 * internal listeners, records it in mDownloadingTasks and hands it to the base class to run. The
 * internal listeners write status changes to the database, drop finished tasks from the registry
 * and repost each event to the main looper for the registered outside listeners. Cancel, remove
 * and pause paths take tasks out of the registry under its monitor, while the list and query
 * methods read the database only.
 */
package com.caldevio.kada.download;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.download.BaseDownloadManager;
import com.caldevio.kada.db.download.entities.DownloadInfo;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.logger.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 下载管理类
 */

public class DownloadManager extends BaseDownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed manager.
     */
    private static volatile DownloadManager sInstance;

    /**
     * Every listener callback is reposted through this handler, so outside listeners are always
     * called on the main thread, whatever thread the task reported from.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the events of single books and stories from InternalTaskListener. It is guarded by
     * its own monitor both when it is changed and during dispatch.
     */
    private final List<IDownloadTaskListener> mTaskListenerList = new ArrayList<>();
    /**
     * Receives the events of story and book collections from
     * InternalICollectionDownloadTaskListener. A listener goes either here or in
     * mTaskListenerList, never both, depending on whether it implements
     * ICollectionDownloadTaskListener.
     */
    private final List<ICollectionDownloadTaskListener> mICollectionDownloadTaskListenerList = new ArrayList<>();

    // 按类型保存任务：1 故事，2 故事系列，3 书籍，4 书籍系列
    private final SparseArray<LongSparseArray<DownloadTask>> mDownloadingTasks
            = new SparseArray<>(4);

    /**
     * Same type-then-id layout as mDownloadingTasks. It holds fresh copies of the tasks stopped by
     * pauseWorkingTasks until resumePausingTasks moves them back. Code that locks both maps takes
     * mDownloadingTasks first, and any new code must keep that order.
     */
    private final SparseArray<LongSparseArray<DownloadTask>> mPausingTasks
            = new SparseArray<>(4);

    /**
     * Shared by every collection task, so the statuses and dispatch of all collections pass
     * through one object.
     */
    private ICollectionDownloadTaskListener mInternalCollectionDownloadTaskListener = new InternalICollectionDownloadTaskListener();
    /**
     * Shared by every single book and story task created by the download methods.
     */
    private InternalTaskListener mInternalTaskListener = new InternalTaskListener();

    /**
     * Lazily creates the singleton. The constructor's database call therefore runs on whichever
     * thread calls this first.
     */
    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    private DownloadManager() {
        // Runs once per process, because the constructor is only reached through the guarded
        // singleton creation. This puts rows left unfinished by an earlier run into a known state
        // before any new task is registered.
        DatabaseManager.getInstance().downloadDB().resetUnCompleteItems();
        LogHelper.d(TAG, "init done.");
    }

    /**
     * 异步下载书籍系列
     *
     * @param info 书籍系列的详细信息
     */
    public void download(final BookCollectionDetailInfo info) {
        // A null info is ignored silently: nothing is posted and nothing is tracked.
        if (info == null) {
            return;
        }
        // An id of zero or below skips the download but still records the tracking event below.
        // For example, collectId 0 posts nothing, yet UserTrack.track("fdb") still runs.
        if (info.getCollectId() > 0) {
            // Blocks until the work on the daemon thread, so the database writes in download(true,
            // ...) stay off the caller's thread.
            IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
            iThread.postDaemonTask(new Runnable() {
                @Override
                public void run() {
                    // initial is true, so the collection's row is written from this info. A null
                    // listener means only the internal and registered listeners hear about this
                    // collection.
                    download(true, info, null);
                }
            }, "downloadBookCollection");
        }
        // Sent for any non-null info, including one whose download was skipped or is already
        // running.
        UserTrack.track("fdb");
    }

    /**
     * 异步下载单本书
     *
     * @param bookInfo
     */

    public void download(final BookInfo bookInfo) {
        if (bookInfo == null) {
            return;
        }
        // Same pattern as the collection overload: only a positive book id posts the daemon task,
        // and a null listener is passed.
        if (bookInfo.getBookId() > 0) {
            ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            download(true, bookInfo, null);
                        }
                    }, "downloadBook");
        }
        UserTrack.track("fdb");
    }

    /**
     * 异步下载故事系列
     *
     * @param info 故事系列的详细信息
     */
    public void download(final StoryCollectionDetail info) {
        // A null detail returns before tracking. A non-positive collect id only skips the posted
        // task.
        if (info == null) {
            return;
        }
        if (info.getCollectId() > 0) {
            ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            download(true, info, null);
                        }
                    }, "downloadStoryCollection");
        }
        UserTrack.track("fdb");
    }

    /**
     * 异步下载单个故事
     *
     * @param storyInfo
     */
    public void download(final StoryInfo storyInfo) {
        if (storyInfo == null) {
            return;
        }
        // Single stories record the event "fds", whereas the three other public download overloads
        // record "fdb".
        if (storyInfo.getStoryId() > 0) {
            ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            download(true, storyInfo, null);
                        }
                    }, "downloadStory");
        }
        UserTrack.track("fds");
    }


    /**
     * 单本书下载
     *
     * @param initial      是否需要初始化
     * @param info
     * @param taskListener
     * @return null if the book's download items is needn't to add to DB and Task. but it's "Downloading".
     */
    @Nullable
    BookDownloadTask download(boolean initial, BookInfo info, @Nullable IDownloadTaskListener taskListener) {

        // A book already in the registry is not restarted and its row is left untouched. Only the
        // caller's listener is attached to the running task, and null is returned, so callers must
        // treat null as "already running", not as a failure.
        if (isDownloading(3, info.getBookId())) {
            if (taskListener != null) {
                synchronized (mDownloadingTasks) {
                    LongSparseArray<DownloadTask> downloadTaskLongSparseArray = mDownloadingTasks.get(3);
                    if (downloadTaskLongSparseArray != null) {
                        // The cast holds because only this method puts entries under type 3 with
                        // BookDownloadTask values, apart from the copies resumePausingTasks
                        // restores.
                        BookDownloadTask downloadTask = (BookDownloadTask) downloadTaskLongSparseArray.get(info.getBookId());
                        if (downloadTask != null) {
                            downloadTask.addListener(taskListener);
                        }
                    }
                }
            }
            return null;
        } else {
            // With initial true, the row is built from the info. With initial false, the existing
            // row's status is set back to 0 and nothing else changes.
            if (initial) {
                DatabaseManager.getInstance().downloadDB().initialDownloadInfo(info);
            } else {
                DatabaseManager.getInstance().downloadDB().setItemStatus(3, (long) info.getBookId(), 0);
            }
            // The internal listener passed at construction is what writes statuses and removes the
            // task from the registry on finish. A task built without it never leaves
            // mDownloadingTasks by itself.
            BookDownloadTask task = new BookDownloadTask(info.getBookId(), mInternalTaskListener);

            if (taskListener != null) {
                task.addListener(taskListener);
            }

            // The presence check above and this insert are separate locked sections. The type
            // bucket is created lazily the first time any book of that type is queued.
            synchronized (mDownloadingTasks) {
                LongSparseArray<DownloadTask> downloadTaskLongSparseArray = mDownloadingTasks.get(3);
                if (downloadTaskLongSparseArray == null) {
                    downloadTaskLongSparseArray = new LongSparseArray<>();
                    mDownloadingTasks.put(3, downloadTaskLongSparseArray);
                }
                downloadTaskLongSparseArray.put(info.getBookId(), task);
            }
            // The task is started only after it is in the registry, so a start or finish event can
            // find and remove it.
            download(task);
            return task;
        }
    }


    /**
     * 单个故事下载
     *
     * @param initial      是否需要初始化
     * @param info
     * @param taskListener
     * @return null if the story's download items is needn't to add to DB and Task. but it's "Downloading".
     */
    StoryDownloadTask download(boolean initial, StoryInfo info, @Nullable IDownloadTaskListener taskListener) {
        // Mirror of the book path for type 1. Here the task is built from the whole StoryInfo
        // rather than only its id.
        if (isDownloading(1, info.getStoryId())) {
            if (taskListener != null) {
                synchronized (mDownloadingTasks) {
                    LongSparseArray<DownloadTask> downloadTaskLongSparseArray = mDownloadingTasks.get(1);
                    if (downloadTaskLongSparseArray != null) {
                        StoryDownloadTask downloadTask = (StoryDownloadTask) downloadTaskLongSparseArray.get(info.getStoryId());
                        if (downloadTask != null) {
                            downloadTask.addListener(taskListener);
                        }
                    }
                }
            }
            // Null means the story was already running; any given listener has been attached to
            // that existing task.
            return null;
        } else {
            if (initial) {
                DatabaseManager.getInstance().downloadDB().initialDownloadInfo(info);
            } else {
                DatabaseManager.getInstance().downloadDB().setItemStatus(1, (long) info.getStoryId(), 0);
            }
            StoryDownloadTask task = new StoryDownloadTask(info, mInternalTaskListener);

            if (taskListener != null) {
                task.addListener(taskListener);
            }

            synchronized (mDownloadingTasks) {
                LongSparseArray<DownloadTask> downloadTaskLongSparseArray = mDownloadingTasks.get(1);
                if (downloadTaskLongSparseArray == null) {
                    downloadTaskLongSparseArray = new LongSparseArray<>();
                    mDownloadingTasks.put(1, downloadTaskLongSparseArray);
                }
                downloadTaskLongSparseArray.put(info.getStoryId(), task);
            }
            download(task);
            return task;
        }
    }


    /**
     * 书籍系列下载
     *
     * @param initial      是否需要初始化
     * @param info
     * @param taskListener
     * @return null if the collection's download items is needn't to add to DB and Task. but it's "Downloading".
     */
    BookCollectionDownloadTask download(boolean initial, BookCollectionDetailInfo info, @Nullable ICollectionDownloadTaskListener taskListener) {
        // Unlike the single-item paths, an already running collection returns null without
        // attaching the given listener. Such a caller only hears about it through listeners
        // registered with addListener.
        if (isDownloading(4, info.getCollectId())) {
            return null;
        } else {
            // Resets an existing row to status 0 when initial is false, the same as the
            // single-item paths but with type 4.
            if (initial) {
                DatabaseManager.getInstance().downloadDB().initialDownloadInfo(info);
            } else {
                DatabaseManager.getInstance().downloadDB().setItemStatus(4, (long) info.getCollectId(), 0);
            }
            // Uses the collection listener, which also reports the per-item events inside the
            // collection.
            BookCollectionDownloadTask task = new BookCollectionDownloadTask(info.getCollectId(), mInternalCollectionDownloadTaskListener);
            if (taskListener != null) {
                task.addListener(taskListener);
            }
            synchronized (mDownloadingTasks) {
                LongSparseArray<DownloadTask> downloadTaskLongSparseArray = mDownloadingTasks.get(4);
                if (downloadTaskLongSparseArray == null) {
                    downloadTaskLongSparseArray = new LongSparseArray<>();
                    mDownloadingTasks.put(4, downloadTaskLongSparseArray);
                }
                downloadTaskLongSparseArray.put(info.getCollectId(), task);
            }
            // Collections are started through the two-argument base method, with true, whereas
            // single items use the one-argument form.
            download(task, true);
            return task;
        }
    }

    /**
     * 故事系列下载
     *
     * @param initial      data have not in db.
     * @param detail
     * @param taskListener
     * @return null if the story's download items is needn't to add to DB and Task. but it's "Downloading".
     */
    StoryCollectionDownloadTask download(boolean initial, StoryCollectionDetail detail, @Nullable ICollectionDownloadTaskListener taskListener) {

        // Type 2 version of the collection path. Here the task is built from the full detail
        // rather than only the id.
        if (isDownloading(2, detail.getCollectId())) {
            return null;
        } else {
            if (initial) {
                DatabaseManager.getInstance().downloadDB().initialDownloadInfo(detail);
            } else {
                DatabaseManager.getInstance().downloadDB().setItemStatus(2, (long) detail.getCollectId(), 0);
            }
            StoryCollectionDownloadTask task = new StoryCollectionDownloadTask(detail, mInternalCollectionDownloadTaskListener);
            if (taskListener != null) {
                task.addListener(taskListener);
            }
            synchronized (mDownloadingTasks) {
                LongSparseArray<DownloadTask> downloadTaskLongSparseArray = mDownloadingTasks.get(2);
                if (downloadTaskLongSparseArray == null) {
                    downloadTaskLongSparseArray = new LongSparseArray<>();
                    mDownloadingTasks.put(2, downloadTaskLongSparseArray);
                }
                downloadTaskLongSparseArray.put(detail.getCollectId(), task);
            }
            download(task, true);
            return task;
        }
    }


    /**
     * 该Item是否在下载中
     */
    private boolean isDownloading(int type, long itemId) {
        // Checks memory only, not the database: a row marked as running in the database but absent
        // here counts as not downloading.
        synchronized (mDownloadingTasks) {
            LongSparseArray<DownloadTask> downloadTaskLongSparseArray = mDownloadingTasks.get(type);
            if (downloadTaskLongSparseArray != null) {
                // indexOfKey tests whether the key exists, so an id mapped to a null task would
                // still count as downloading.
                return downloadTaskLongSparseArray.indexOfKey(itemId) >= 0;
            } else {
                return false;
            }
        }
    }

    /**
     * 故事系列是否正在下载中
     *
     * @param itemId
     * @return
     */

    public boolean isStoryCollectDownloading(long itemId) {
        // Reads the database instead of the registry, asking listStoryCollections for code 2,
        // whereas the finished checks ask for 3. It is a linear scan, so the cost grows with the
        // number of collection rows.
        List<DownloadInfo> downloadInfoList = DatabaseManager.getInstance().downloadDB().listStoryCollections(2, true);
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 书籍系列正在下载中
     *
     * @param itemId
     * @return
     */
    public boolean isBookCollectDownloading(long itemId) {
        // Book collection counterpart of isStoryCollectDownloading: database rows queried with
        // code 2, matched by item id.
        List<DownloadInfo> downloadInfoList = DatabaseManager.getInstance().downloadDB().listBookCollections(2, true);
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据想要下载的系列，取消该系列即系列下的所有Item。如果在Downloading中移除。同时更新数据库中状态。
     * 此处cancel的时候会另开线程
     */
    public void cancel(final BookCollectionDetailInfo info) {
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the daemon thread. A collection that is not in the registry is
                        // left as it is, with no database change.
                        cancel(4, info.getCollectId());
                    }
                }
                , "cancelDownload");
    }

    /**
     * cancel the Downloading storyCollection item with itemId, if the item is in exists downloading items.
     *
     * @param info
     */
    public void cancel(final StoryCollectionDetail info) {
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(
                new Runnable() {
                    @Override
                    public void run() {
                        cancel(2, info.getCollectId());
                    }
                }
                , "cancelDownload");

    }

    /**
     * 取消该类型下此Item的下载，更新数据库.cancel后会删除下载任务
     */

    private void cancel(int type, long itemId) {
        // The task is removed, stopped and marked under the registry monitor, so no other thread
        // can re-register or finish it halfway through.
        synchronized (mDownloadingTasks) {
            LongSparseArray<DownloadTask> downloadTaskLongSparseArray = mDownloadingTasks.get(type);
            if (downloadTaskLongSparseArray != null) {
                DownloadTask task = downloadTaskLongSparseArray.get(itemId);
                if (task != null) {
                    // Removed before being stopped, so an onFinish raised by the stop finds
                    // nothing left to remove.
                    downloadTaskLongSparseArray.remove(itemId);
                    task.cancel();
                    cancel(task);
                    // Status 4 is written only for a task that was actually in memory. An id with
                    // no running task keeps its current database status.
                    DatabaseManager.getInstance().
                            downloadDB().
                            setItemStatus(type, itemId, 4);
                    Log.d(TAG, "task canceled : " + itemId);
                }
            }
        }
    }

    /**
     * 按类型全部取消。此方法只从内存中删除，不记录到数据库。
     */
    private void cancelAllWithoutDB() {
        LongSparseArray<DownloadTask> downloadTaskLongSparseArray;
        DownloadTask task;
        // Stops every task of every type but leaves each database row's status as it was. Callers
        // such as removeAllItems and removeUnCompleteTasks then update the database themselves.
        synchronized (mDownloadingTasks) {
            for (int i = 0; i < mDownloadingTasks.size(); i++) {
                downloadTaskLongSparseArray = mDownloadingTasks.valueAt(i);
                if (downloadTaskLongSparseArray != null) {
                    for (int j = 0; j < downloadTaskLongSparseArray.size(); j++) {
                        task = downloadTaskLongSparseArray.valueAt(j);
                        if (task != null) {
                            task.cancel();
                            cancel(task);
                        }
                    }
                    // Each bucket is cleared after its loop, because removing entries while
                    // indexing with valueAt(j) would skip entries.
                    downloadTaskLongSparseArray.clear();
                }
            }
            // Dropping the buckets too means the next queued item of any type creates a fresh one.
            mDownloadingTasks.clear();
            Log.d(TAG, "all task canceled");
        }

    }

    /**
     * 是否已经下载过。
     *
     * @param bookId 单本书 <code>BookInfo</code> 的ID
     * @return
     */
    public boolean isBookDownloadFinished(long bookId) {
        // Answers from the database alone, passing the book type 3, the id and 3 again. A book
        // that is still running in memory does not affect the result.
        return DatabaseManager.getInstance().downloadDB().haveRecorderEqualToStatus(3, bookId, 3);
    }

    /**
     * 是否已经下载过。
     *
     * @param storyId 单个故事 <code>StoryInfo</code> 的ID
     * @return
     */
    public boolean isStoryDownloadFinished(long storyId) {
        // Story version of the finished check, asking the database for type 1 with the story id.
        return DatabaseManager.getInstance().downloadDB().haveRecorderEqualToStatus(1, storyId, 3);
    }

    /**
     * 故事系列是否下载完成
     *
     * @param itemId
     * @return
     */

    public boolean isStoryCollectDownloadFinished(long itemId) {
        // True only if the collection appears in listStoryCollections(true). The scan stops at the
        // first row whose item id matches.
        List<DownloadInfo> downloadInfoList = listStoryCollections(true);
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 书籍系列是否下载完成
     *
     * @param itemId 书籍系列的ID
     * @return 若存在下载信息则为真
     */
    public boolean isBookCollectDownloadFinished(long itemId) {
        // Same linear scan over listBookCollections(true), returning true on the first matching
        // item id.
        List<DownloadInfo> downloadInfoList = listBookCollections(true);
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除所有的下载item
     */
    public void removeAllItems() {
        // Memory is emptied before the rows are deleted. A task stopped here therefore cannot have
        // its finish write a status to a row that is already gone, unless it reports after the
        // delete.
        cancelAllWithoutDB();
        DatabaseManager.getInstance().downloadDB().deleteAll();
    }

    /**
     * 移除所有的书籍下载
     */
    public void removeAllBookItems() {
        LongSparseArray<DownloadTask> bookDownloadTasks;
        DownloadTask task;
        synchronized (mDownloadingTasks) {
            // Books and book collections (types 3 and 4) are both cleared. Each bucket is removed
            // from the outer map afterwards instead of being left empty.
            bookDownloadTasks = mDownloadingTasks.get(3);
            if (bookDownloadTasks != null) {
                for (int j = 0; j < bookDownloadTasks.size(); j++) {
                    task = bookDownloadTasks.valueAt(j);
                    task.cancel();
                    cancel(task);
                }
                bookDownloadTasks.clear();
                // Removing the key rather than keeping an empty bucket leaves nothing for
                // isWorking to count; isWorking skips empty buckets anyway.
                mDownloadingTasks.remove(3);
            }

            bookDownloadTasks = mDownloadingTasks.get(4);
            if (bookDownloadTasks != null) {
                for (int j = 0; j < bookDownloadTasks.size(); j++) {
                    task = bookDownloadTasks.valueAt(j);
                    task.cancel();
                    cancel(task);
                }
                bookDownloadTasks.clear();
                mDownloadingTasks.remove(4);
            }
        }
        // Runs outside the monitor, after all book tasks are stopped.
        DatabaseManager.getInstance().downloadDB().deleteAllBook();
    }


    /**
     * 移除所有的故事下载
     */
    public void removeAllStoryItems() {
        LongSparseArray<DownloadTask> storyDownloadTasks;
        DownloadTask task;
        synchronized (mDownloadingTasks) {
            // Story counterpart of removeAllBookItems: types 1 and 2 are stopped and their buckets
            // removed before the story rows are deleted.
            storyDownloadTasks = mDownloadingTasks.get(1);
            if (storyDownloadTasks != null) {
                for (int j = 0; j < storyDownloadTasks.size(); j++) {
                    task = storyDownloadTasks.valueAt(j);
                    task.cancel();
                    cancel(task);
                }
                storyDownloadTasks.clear();
                mDownloadingTasks.remove(1);
            }

            storyDownloadTasks = mDownloadingTasks.get(2);
            if (storyDownloadTasks != null) {
                for (int j = 0; j < storyDownloadTasks.size(); j++) {
                    task = storyDownloadTasks.valueAt(j);
                    task.cancel();
                    cancel(task);
                }
                storyDownloadTasks.clear();
                mDownloadingTasks.remove(2);
            }
        }
        // Only the story rows are deleted; book rows and book tasks are untouched.
        DatabaseManager.getInstance().downloadDB().deleteAllStory();
    }

    /**
     * 移除下载队列中的故事系列
     *
     * @param collectId 系列ID
     */
    public void removeStoryCollection(long collectId) {
        synchronized (mDownloadingTasks) {
            // Unlike cancel(int, long), no status is written here, because the row is deleted just
            // after.
            LongSparseArray<DownloadTask> storyCollectionDownloadTasks = mDownloadingTasks.get(2);
            if (storyCollectionDownloadTasks != null) {
                DownloadTask task = storyCollectionDownloadTasks.get(collectId);
                if (task != null) {
                    storyCollectionDownloadTasks.remove(collectId);
                    task.cancel();
                    cancel(task);
                }
                // A bucket emptied by this removal is dropped, so the outer map keeps no empty
                // story collection bucket.
                if (storyCollectionDownloadTasks.size() == 0) {
                    mDownloadingTasks.remove(2);
                }
            }
        }
        // The row is deleted even when no task was running, so this also clears a paused or failed
        // collection.
        DatabaseManager.getInstance().downloadDB().deleteItem(2, collectId);
    }

    /**
     * 移除下载队列中的书籍系列
     *
     * @param collectId 系列ID
     */
    public void removeBookCollection(long collectId) {
        // Type 4 version of removeStoryCollection: the task, if any, is stopped, an emptied bucket
        // is dropped and the row is deleted.
        synchronized (mDownloadingTasks) {
            LongSparseArray<DownloadTask> bookCollectionDownloadTasks = mDownloadingTasks.get(4);
            if (bookCollectionDownloadTasks != null) {
                DownloadTask task = bookCollectionDownloadTasks.get(collectId);
                if (task != null) {
                    bookCollectionDownloadTasks.remove(collectId);
                    task.cancel();
                    cancel(task);
                }
                if (bookCollectionDownloadTasks.size() == 0) {
                    mDownloadingTasks.remove(4);
                }
            }
        }
        // Runs outside the monitor and does not depend on whether a task was found.
        DatabaseManager.getInstance().downloadDB().deleteItem(4, collectId);
    }


    /**
     * 列出下载完的书籍
     *
     * @param isFinished 是否下载完成
     * @return 书籍
     */
    public List<DownloadInfo> listBooks(boolean isFinished) {
        // Both branches pass the constant 3 and differ only in the flag, so the result is
        // equivalent to listBooks(3, isFinished).
        if (isFinished) {
            return DatabaseManager.getInstance().downloadDB().listBooks(3, true);
        } else {
            return DatabaseManager.getInstance().downloadDB().listBooks(3, false);
        }
    }

    /**
     * 列出下载完的书籍系列
     *
     * @param isFinished 是否下载完成
     * @return 书籍系列
     */
    public List<DownloadInfo> listBookCollections(boolean isFinished) {
        if (isFinished) {
            // Same shape as listBooks: the constant 3 plus the caller's flag.
            return DatabaseManager.getInstance().downloadDB().listBookCollections(3, true);
        } else {
            return DatabaseManager.getInstance().downloadDB().listBookCollections(3, false);
        }
    }

    /**
     * 列出下载完的故事。不包括故事系列。
     *
     * @param isFinished 是否下载完成
     * @return 故事
     */
    public List<DownloadInfo> listStories(boolean isFinished) {
        // The database call gets 3 and the flag. Per queryStoryRecords, the returned list also
        // holds the story collections.
        if (isFinished) {
            return DatabaseManager.getInstance().downloadDB().listStories(3, true);
        } else {
            return DatabaseManager.getInstance().downloadDB().listStories(3, false);
        }
    }

    /**
     * 列出下载完的故事系列
     *
     * @param isFinished 是否下载完成
     * @return 故事系列
     */
    public List<DownloadInfo> listStoryCollections(boolean isFinished) {
        // The constant 3 plus the flag. isStoryCollectDownloading queries the same method with 2.
        if (isFinished) {
            return DatabaseManager.getInstance().downloadDB().listStoryCollections(3, true);
        } else {
            return DatabaseManager.getInstance().downloadDB().listStoryCollections(3, false);
        }
    }

    /**
     * The downloaded (isFinished) or not yet downloaded single books, as records of their rows.
     */
    public List<DownloadRecord> queryDownloadedRecords(boolean isFinished) {
        // The book list also holds the collections, so type 4 rows are dropped and only single
        // books (type 3) remain. For example, rows of types 3, 4 and 3 give two records.
        List<DownloadRecord> records = toRecords(listBooks(isFinished));
        Iterator<DownloadRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            // Filters the converted records by the type copied from each row; toRecords keeps the
            // type unchanged.
            if (iterator.next().getItemType() != 3) {
                iterator.remove();
            }
        }
        return records;
    }

    /**
     * The stories and story collections, downloaded (isFinished) or not yet, as records.
     */
    public List<DownloadRecord> queryDownloadingRecords(boolean isFinished) {
        // No type filter is applied, so story collections returned by listStories appear here next
        // to single stories.
        return toRecords(listStories(isFinished));
    }

    /**
     * Gives the same result as queryDownloadingRecords for the same flag; the flag alone chooses
     * finished or unfinished rows.
     */
    public List<DownloadRecord> queryFinishedRecords(boolean isFinished) {
        return queryDownloadingRecords(isFinished);
    }

    /**
     * Converts rows to records one to one and in order. A null list gives an empty list, never
     * null.
     */
    private static List<DownloadRecord> toRecords(List<DownloadInfo> infos) {
        List<DownloadRecord> records = new ArrayList<>();
        if (infos != null) {
            for (DownloadInfo info : infos) {
                // The row id goes into both the first and the last constructor argument, with the
                // item id and type between them.
                records.add(new DownloadRecord(info.getId(), info.getItemId(), info.getItemType(), info.getId()));
            }
        }
        return records;
    }

    /**
     * Stops the item of the row downloadId if it is downloading and deletes the row, on a daemon
     * thread.
     */
    public void removeDownload(final long downloadId) {
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(
                new Runnable() {
                    @Override
                    public void run() {
                        // The row is looked up by its own id, not by item id. A missing row makes
                        // the whole task do nothing.
                        DownloadInfo info = DatabaseManager.getInstance().downloadDB().get(downloadId);
                        if (info != null) {
                            // This stops the item only when it is in the registry; either way the
                            // row is deleted next. A running item's status is therefore written to
                            // 4 just before its row disappears.
                            cancel(info.getItemType(), info.getItemId());
                            DatabaseManager.getInstance().downloadDB().delete(downloadId);
                        }
                    }
                }
                , "removeDownload");
    }

    /**
     * number of unCompleteItems
     *
     * @return
     */

    public long unCompeteItemsCount() {
        // Counts from the database only; in-memory and paused tasks have no effect on it.
        return DatabaseManager.getInstance().downloadDB().unCompeteItemsCount();
    }

    /**
     * 重新开启未完成的任务。
     */
    public void resumeUnFinishedTasksAsync() {
        // Entry point for restarting rows left unfinished. The database read in
        // resumeUnFinishedTasks is kept off the caller's thread.
        IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        iThread.postDaemonTask(new Runnable() {
            @Override
            public void run() {
                resumeUnFinishedTasks();
            }
        }, "resumeUnFinishedTasksAsync");
    }

    /* 序列化数据的时候可能在主线程中，数据库操作绝对不能在主线程。*/
    private void resumeUnFinishedTasks() {
        // A null or empty result makes this do nothing, and no Gson is created.
        List<DownloadInfo> downloadInfos = DatabaseManager.getInstance().downloadDB().listAllUnCompleteItems();
        if (downloadInfos != null && downloadInfos.size() > 0) {
            // One Gson instance is reused for every row in this pass.
            Gson gson = new Gson();
            for (DownloadInfo downloadInfo : downloadInfos) {
                // The row's item type selects the model class used to parse its stored data. Types
                // other than 1 to 4 are skipped.
                switch (downloadInfo.getItemType()) {
                    case 3:
                        BookInfo bookInfo = gson.fromJson(downloadInfo.getData(),
                                new TypeToken<BookInfo>() {
                                }.getType());
                        if (bookInfo != null) {
                            // Goes through the public async overload. That posts one more daemon
                            // task per row and records the tracking event again, and a book
                            // already in the registry is not started twice.
                            download(bookInfo);
                        }
                        break;
                    case 1:
                        StoryInfo storyInfo = gson.fromJson(downloadInfo.getData(),
                                new TypeToken<StoryInfo>() {
                                }.getType());
                        if (storyInfo != null) {
                            download(storyInfo);
                        }
                        break;
                    case 4:
                        BookCollectionDetailInfo bookCollectionDetailInfo =
                                gson.fromJson(
                                        downloadInfo.getData(),
                                        new TypeToken<BookCollectionDetailInfo>() {
                                        }.getType());
                        if (bookCollectionDetailInfo != null) {
                            download(bookCollectionDetailInfo);
                        }
                        break;
                    case 2:
                        StoryCollectionDetail storyCollectionDetail =
                                gson.fromJson(
                                        downloadInfo.getData(),
                                        new TypeToken<StoryCollectionDetail>() {
                                        }.getType());
                        if (storyCollectionDetail != null) {
                            download(storyCollectionDetail);
                        }
                        break;
                    // A row of an unknown type stays in the database untouched and is not
                    // restarted.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 异步方法
     * remove the items that is not complete.
     * <p/>
     * 移除所有的没有下载完的任务
     *
     * @param removeCollection 是否移除系列
     */
    public void removeUnCompleteTasks(final boolean removeCollection) {
        IThread iThread = (IThread) ServiceProxyFactory.getProxy().getService("thread_service");
        iThread.postDaemonTask(new Runnable() {
            @Override
            public void run() {
                // All in-memory tasks are stopped first without writing statuses. After that the
                // database call removes the unfinished rows, and the flag chooses whether
                // collections are removed as well.
                cancelAllWithoutDB();
                DatabaseManager.getInstance().downloadDB().removeAllUnCompleteItems(removeCollection);
            }
        }, "removeUnCompleteTasks");
    }

    /**
     * 检测当前下载队列中的是否有正在下载的。
     *
     * @return true if some item is downloading, else all items finished/error/canceled. will return false.
     */
    public boolean isWorking() {
        // Reports only what is in memory. A bucket emptied by onFinish still exists but counts as
        // idle, because its size is checked.
        synchronized (mDownloadingTasks) {
            LongSparseArray<DownloadTask> downloadTaskLongSparseArray;
            for (int i = 0; i < mDownloadingTasks.size(); i++) {
                downloadTaskLongSparseArray = mDownloadingTasks.valueAt(i);
                // True as soon as any type has at least one task. For example, an empty type 1
                // bucket plus one type 3 task gives true.
                if (downloadTaskLongSparseArray != null && downloadTaskLongSparseArray.size() > 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 是否有暂停的任务
     *
     * @return
     */
    private boolean isPausing() {
        // Same emptiness test as isWorking, applied to the paused map under its own monitor.
        synchronized (mPausingTasks) {
            LongSparseArray<DownloadTask> downloadTaskLongSparseArray;
            for (int i = 0; i < mPausingTasks.size(); i++) {
                downloadTaskLongSparseArray = mPausingTasks.valueAt(i);
                if (downloadTaskLongSparseArray != null && downloadTaskLongSparseArray.size() > 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Stops every running task and stores a fresh copy of each in mPausingTasks under the same
     * type and id, then empties the registry. Any earlier paused set is discarded first.
     */
    private void pauseWorkingTasks() {
        if (!isWorking()) {
            return;
        }
        Log.d(TAG, "暂停正在下载的任务");
        // Takes both monitors in the order downloading then pausing, the same as
        // resumePausingTasks, so the two can never wait on each other.
        synchronized (mDownloadingTasks) {
            synchronized (mPausingTasks) {
                // A second pause without a resume in between replaces the stored copies rather
                // than merging them.
                mPausingTasks.clear();
                LongSparseArray<DownloadTask> downloadTaskLongSparseArray;
                LongSparseArray<DownloadTask> pausingTaskLongSparseArray;
                DownloadTask task;
                DownloadTask newTask;
                for (int i = 0; i < mDownloadingTasks.size(); i++) {
                    downloadTaskLongSparseArray = mDownloadingTasks.valueAt(i);
                    if (downloadTaskLongSparseArray != null) {
                        // The paused bucket uses the same type key as the downloading bucket it
                        // copies.
                        pausingTaskLongSparseArray = mPausingTasks.get(mDownloadingTasks.keyAt(i));
                        if (pausingTaskLongSparseArray == null) {
                            pausingTaskLongSparseArray = new LongSparseArray<>();
                            mPausingTasks.put(mDownloadingTasks.keyAt(i), pausingTaskLongSparseArray);
                        }
                        for (int j = 0; j < downloadTaskLongSparseArray.size(); j++) {
                            task = downloadTaskLongSparseArray.valueAt(j);
                            if (task != null) {
                                // A stopped task is not reused; cloneTask builds a new object that
                                // can be started again later.
                                task.cancel();
                                cancel(task);
                                // Copies the task's listeners. Any listener whose weak reference
                                // has been cleared yields null, which is passed on to addListener
                                // as it is.
                                newTask = cloneTask(task);
                                pausingTaskLongSparseArray.put(downloadTaskLongSparseArray.keyAt(j), newTask);
                            }
                        }
                        downloadTaskLongSparseArray.clear();
                    }
                }
                // After this, isWorking returns false until resumePausingTasks or a new download
                // registers tasks.
                mDownloadingTasks.clear();
                Log.d(TAG, "working task now paused");
            }
        }

    }


    /**
     * Starts every paused copy through the base class and puts it back into the registry under its
     * original type and id, then empties the paused map.
     */
    private void resumePausingTasks() {
        if (!isPausing()) {
            return;
        }
        Log.d(TAG, "恢复暂停的任务");
        // Monitor order matches pauseWorkingTasks: downloading first, then pausing.
        synchronized (mDownloadingTasks) {
            synchronized (mPausingTasks) {
                LongSparseArray<DownloadTask> downloadTaskLongSparseArray;
                LongSparseArray<DownloadTask> pausingTaskLongSparseArray;
                DownloadTask task;
                for (int i = 0; i < mPausingTasks.size(); i++) {
                    pausingTaskLongSparseArray = mPausingTasks.valueAt(i);
                    if (pausingTaskLongSparseArray != null) {
                        // Reuses an existing bucket, so tasks queued during the pause are kept
                        // alongside the restored ones.
                        downloadTaskLongSparseArray = mDownloadingTasks.get(mPausingTasks.keyAt(i));
                        if (downloadTaskLongSparseArray == null) {
                            downloadTaskLongSparseArray = new LongSparseArray<>();
                            mDownloadingTasks.put(mPausingTasks.keyAt(i), downloadTaskLongSparseArray);
                        }
                        for (int j = 0; j < pausingTaskLongSparseArray.size(); j++) {
                            task = pausingTaskLongSparseArray.valueAt(j);
                            if (task != null) {
                                // Null entries, stored when cloneTask met an unknown task class,
                                // are skipped and never restored.
                                download(task);
                                downloadTaskLongSparseArray.put(pausingTaskLongSparseArray.keyAt(j), task);
                            }
                        }
                        pausingTaskLongSparseArray.clear();
                    }
                }
                // Clearing here makes isPausing false, so a second resume returns straight away.
                mPausingTasks.clear();
                Log.d(TAG, "pausing task now start working");
            }
        }
    }

    /**
     * Builds a new task of the same subclass from the old task's id, story info or collection
     * detail, with null as the constructor listener. Then it re-adds each listener held weakly by
     * the old task. Returns null for any other subclass.
     */
    private DownloadTask cloneTask(DownloadTask task) {
        DownloadTask downloadTask = null;
        // The checks go by concrete class, so a subclass of one of these would be copied as that
        // parent class.
        if (task instanceof BookDownloadTask) {
            downloadTask = new BookDownloadTask(task.getItemId(), null);
            List<WeakReference<IDownloadTaskListener>> listeners = task.getListener();
            // The copy keeps the listener order of the original task, because the loop follows the
            // list order.
            for (WeakReference<IDownloadTaskListener> weakReference : listeners) {
                downloadTask.addListener(weakReference.get());
            }
        } else if (task instanceof BookCollectionDownloadTask) {
            downloadTask = new BookCollectionDownloadTask(task.getItemId(), null);
            List<WeakReference<IDownloadTaskListener>> listeners = task.getListener();
            for (WeakReference<IDownloadTaskListener> weakReference : listeners) {
                downloadTask.addListener(weakReference.get());
            }
        } else if (task instanceof StoryDownloadTask) {
            downloadTask = new StoryDownloadTask(((StoryDownloadTask) task).getStoryInfo(), null);
            List<WeakReference<IDownloadTaskListener>> listeners = task.getListener();
            for (WeakReference<IDownloadTaskListener> weakReference : listeners) {
                downloadTask.addListener(weakReference.get());
            }
        } else if (task instanceof StoryCollectionDownloadTask) {
            downloadTask = new StoryCollectionDownloadTask(
                    ((StoryCollectionDownloadTask) task).getStoryCollectionDetail(),
                    null);
            List<WeakReference<IDownloadTaskListener>> listeners = task.getListener();
            for (WeakReference<IDownloadTaskListener> weakReference : listeners) {
                downloadTask.addListener(weakReference.get());
            }
        }
        return downloadTask;
    }

    /**
     * Routes a listener by its interface. Collection listeners join only the collection list, so
     * they hear collection events and never single-item events.
     */
    public void addListener(IDownloadTaskListener listener) {
        if (listener != null) {
            if (listener instanceof ICollectionDownloadTaskListener) {
                ICollectionDownloadTaskListener collectionDownloadTaskListener = (ICollectionDownloadTaskListener) listener;
                synchronized (mICollectionDownloadTaskListenerList) {
                    // contains uses equals, so adding the same listener twice leaves a single
                    // entry and a single delivery per event.
                    if (!mICollectionDownloadTaskListenerList.contains(collectionDownloadTaskListener)) {
                        mICollectionDownloadTaskListenerList.add(collectionDownloadTaskListener);
                    }
                }
            } else {
                synchronized (mTaskListenerList) {
                    if (!mTaskListenerList.contains(listener)) {
                        mTaskListenerList.add(listener);
                    }
                }
            }
        }
    }

    /**
     * The removal goes to the same list that addListener chose, so the same instanceof test must
     * stay in step with it. Null is ignored.
     */
    public void removeListener(IDownloadTaskListener listener) {
        if (listener != null) {
            if (listener instanceof ICollectionDownloadTaskListener) {
                ICollectionDownloadTaskListener collectionDownloadTaskListener = (ICollectionDownloadTaskListener) listener;
                synchronized (mICollectionDownloadTaskListenerList) {
                    mICollectionDownloadTaskListenerList.remove(collectionDownloadTaskListener);
                }
            } else {
                synchronized (mTaskListenerList) {
                    mTaskListenerList.remove(listener);
                }
            }
        }
    }

    /**
     * The listeners of the older screens, each with the IDownloadTaskListener that feeds it.
     */
    private final Map<DownloadListener2, IDownloadTaskListener> mListeners2 = new HashMap<>();

    /**
     * Feeds the listener the events of single books and stories: a start, each progress, a
     * failure and a complete finish of a download.
     */
    public void addListener(final DownloadListener2 listener) {
        // Wraps the older listener in an IDownloadTaskListener. Because that wrapper is not a
        // collection listener, it joins mTaskListenerList and sees single books and stories only.
        if (listener == null) {
            return;
        }
        // A new feed object is built on every call, even for a listener already registered. The
        // map check below then discards it.
        IDownloadTaskListener feed = new IDownloadTaskListener() {
            @Override
            public void onStart(int downloadType, long itemId) {
                // A start is reported as a task with progress 0.
                listener.onTaskAdded(DownloadTask2.of(downloadType, itemId, 0));
            }

            @Override
            public void onProgress(int downloadType, long itemId, int progress) {
                listener.onTaskProgress(DownloadTask2.of(downloadType, itemId, progress));
            }

            @Override
            public void onError(int downloadType, long itemId, Throwable error) {
                // A failure also uses progress 0, because the callback carries no progress value.
                listener.onTaskFailed(DownloadTask2.of(downloadType, itemId, 0), error);
            }

            @Override
            public void onFinish(int downloadType, long itemId, boolean isComplete) {
                // an incomplete finish follows the error already reported
                if (isComplete) {
                    listener.onTaskCompleted(DownloadTask2.of(downloadType, itemId, 100));
                }
            }
        };
        // The map is keyed by the older listener, so a second add of the same one returns here.
        // Only the first feed is kept and registered.
        synchronized (mListeners2) {
            if (mListeners2.containsKey(listener)) {
                return;
            }
            mListeners2.put(listener, feed);
        }
        // Registration happens outside the mListeners2 monitor; addListener takes its own list
        // monitor.
        addListener(feed);
    }

    /**
     * Looks up and drops the feed created for this listener. An unknown listener yields null,
     * which the other removeListener ignores.
     */
    public void removeListener(DownloadListener2 listener) {
        IDownloadTaskListener feed;
        synchronized (mListeners2) {
            feed = mListeners2.remove(listener);
        }
        // Removing the feed, not the older listener, is what stops the events, because only the
        // feed sits in the listener list.
        removeListener(feed);
    }

    /**
     * Records of the books and book collections among the item ids that are in the download list.
     */
    public List<DownloadRecord> queryBookRecords(List<Long> itemIds) {
        // Finished and unfinished rows are joined, finished first, so every book row is a
        // candidate whatever its status.
        List<DownloadInfo> infos = new ArrayList<>();
        // the book lists hold the collections too
        infos.addAll(listBooks(true));
        infos.addAll(listBooks(false));
        return recordsOf(infos, itemIds);
    }

    /**
     * Records of the stories and story collections among the item ids in the download list.
     */
    public List<DownloadRecord> queryStoryRecords(List<Long> itemIds) {
        List<DownloadInfo> infos = new ArrayList<>();
        // the story lists hold the collections too
        infos.addAll(listStories(true));
        infos.addAll(listStories(false));
        return recordsOf(infos, itemIds);
    }

    /**
     * Filters the given list in place, keeping only rows whose item id is in itemIds, and then
     * converts them. A null itemIds removes every row and yields an empty list.
     */
    private static List<DownloadRecord> recordsOf(List<DownloadInfo> infos, List<Long> itemIds) {
        Iterator<DownloadInfo> iterator = infos.iterator();
        while (iterator.hasNext()) {
            DownloadInfo info = iterator.next();
            // contains on a List of Long compares boxed values with equals. Because the id passed
            // in is a long, it is boxed to Long and matches equal values. For example, itemIds [5,
            // 7] keeps a row with id 5 and drops one with id 9.
            if (info == null || itemIds == null || !itemIds.contains(info.getItemId())) {
                iterator.remove();
            }
        }
        // The relative order of the kept rows is preserved from the joined list.
        return toRecords(infos);
    }


    /**
     * cancel the items and delete them in db
     *
     * @param bookIdList the items that will be canceled
     */
    void cancelListWithDelDbItem(List<Long> bookIdList, int type) {
        // Each id is stopped first; only ids with a running task get status 4. Rows are then
        // deleted in one call for the whole list.
        for (Long aBookId : bookIdList) {
            cancel(type, aBookId);
        }
        // Deletes every listed row of the given type, whether or not a task was running for it.
        DatabaseManager.getInstance().downloadDB().
                deleteItem(type, bookIdList);
    }



    /**
     * 上报下载的进度
     *
     * @param type
     * @param itemId
     */
    public void reportProgress(int type, long itemId) {
        // Only a task that is in the registry is asked; an unknown type or id makes this return
        // without effect.
        DownloadTask task;
        synchronized (mDownloadingTasks) {
            LongSparseArray<DownloadTask> tasks = mDownloadingTasks.get(type);
            if (tasks == null) {
                return;
            }
            // The task is fetched under the monitor, but reportProgress is called after the
            // monitor is released, so the task's own work runs without holding the registry lock.
            task = tasks.get(itemId);
        }
        if (task == null) {
            return;
        }
        task.reportProgress();
    }

    /**
     * Receives events from every collection task. It writes status changes to the database on the
     * reporting thread and then reposts each event to the main thread for
     * mICollectionDownloadTaskListenerList.
     */
    public class InternalICollectionDownloadTaskListener implements ICollectionDownloadTaskListener {
        /**
         * Item-level events only forward to listeners. Among the four item callbacks, only
         * onItemFinish touches the database.
         */
        @Override
        public void onItemStart(final int type, final long itemId) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mICollectionDownloadTaskListenerList) {
                        for (ICollectionDownloadTaskListener collectionDownloadTaskListener : mICollectionDownloadTaskListenerList) {
                            collectionDownloadTaskListener.onItemStart(type, itemId);
                        }
                    }
                }
            });
        }

        @Override
        public void onItemProgress(final int type, final long itemId, final int progressHighRate) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mICollectionDownloadTaskListenerList) {
                        for (ICollectionDownloadTaskListener collectionDownloadTaskListener : mICollectionDownloadTaskListenerList) {
                            collectionDownloadTaskListener.onItemProgress(type, itemId, progressHighRate);
                        }
                    }
                }
            });
        }

        @Override
        public void onItemError(final int type, final long itemId, final Throwable error) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mICollectionDownloadTaskListenerList) {
                        for (ICollectionDownloadTaskListener collectionDownloadTaskListener : mICollectionDownloadTaskListenerList) {
                            collectionDownloadTaskListener.onItemError(type, itemId, error);
                        }
                    }
                }
            });
        }

        @Override
        public void onItemFinish(final int type, final long itemId, final boolean success) {
            // A successful item gets status 3 under its own type. A failed item keeps its current
            // status, and the registry is not touched for items.
            if (success) {
                DatabaseManager.getInstance().downloadDB().setItemStatus(type, itemId, 3);
            }
            // The finish reaches listeners after the database write above, so a listener reading
            // the row sees the new status.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mICollectionDownloadTaskListenerList) {
                        for (ICollectionDownloadTaskListener collectionDownloadTaskListener : mICollectionDownloadTaskListenerList) {
                            collectionDownloadTaskListener.onItemFinish(type, itemId, success);
                        }
                    }
                }
            });
        }

        @Override
        public void onStart(final int type, final long itemId) {
            // Status 2 is written before listeners hear of the start.
            DatabaseManager.getInstance().downloadDB().setItemStatus(type, itemId, 2);
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mICollectionDownloadTaskListenerList) {
                        for (IDownloadTaskListener collectionDownloadTaskListener : mICollectionDownloadTaskListenerList) {
                            collectionDownloadTaskListener.onStart(type, itemId);
                        }
                    }
                }
            });
        }

        @Override
        public void onProgress(final int type, final long itemId, final int progressHighRate) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mICollectionDownloadTaskListenerList) {
                        for (IDownloadTaskListener collectionDownloadTaskListener : mICollectionDownloadTaskListenerList) {
                            collectionDownloadTaskListener.onProgress(type, itemId, progressHighRate);
                        }
                    }
                }
            });
        }

        @Override
        public void onError(final int type, final long itemId, final Throwable error) {
            // Status 5 is written at once. onFinish with success false writes 5 as well, so an
            // error followed by such a finish leaves the status at 5.
            DatabaseManager.getInstance().downloadDB().setItemStatus(type, itemId, 5);
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mICollectionDownloadTaskListenerList) {
                        for (IDownloadTaskListener iDownloadTaskListener : mICollectionDownloadTaskListenerList) {
                            iDownloadTaskListener.onError(type, itemId, error);
                        }
                    }
                }
            });
        }

        @Override
        public void onFinish(final int type, final long itemId, final boolean success) {
            // Success writes 3 and failure writes 5, and this happens before the task is removed
            // from memory.
            if (success) {
                DatabaseManager.getInstance().downloadDB().setItemStatus(type, itemId, 3);
            } else {
                DatabaseManager.getInstance().downloadDB().setItemStatus(type, itemId, 5);
            }
            // Removes only the collection's entry and keeps the possibly empty type bucket.
            // Without this step isDownloading would keep returning true, and later download calls
            // for this collection would return null.
            synchronized (mDownloadingTasks) {
                LongSparseArray<DownloadTask> downloadTaskLongSparseArray = mDownloadingTasks.get(type);
                if (downloadTaskLongSparseArray != null) {
                    downloadTaskLongSparseArray.remove(itemId);
                }
            }
            // Listeners receive onFinish after both the database write and the removal, so a new
            // download started from the callback is registered again.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mICollectionDownloadTaskListenerList) {
                        for (IDownloadTaskListener collectionDownloadTaskListener : mICollectionDownloadTaskListenerList) {
                            collectionDownloadTaskListener.onFinish(type, itemId, success);
                        }
                    }
                }
            });
        }
    }

    /**
     * Counterpart of the collection listener for single books and stories. It writes statuses and
     * clears finished tasks the same way, but dispatches to mTaskListenerList.
     */
    public class InternalTaskListener implements IDownloadTaskListener {

        @Override
        public void onStart(final int type, final long bookId) {
            // Writes status 2 under the reported type and id before the start is posted to the
            // main thread.
            DatabaseManager.getInstance().downloadDB().setItemStatus(type, bookId, 2);
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mTaskListenerList) {
                        for (IDownloadTaskListener listener : mTaskListenerList) {
                            listener.onStart(type, bookId);
                        }
                    }
                }
            });

        }

        @Override
        public void onProgress(final int type, final long itemId, final int progressHighRate) {
            // Progress writes nothing to the database; it is only forwarded on the main thread.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mTaskListenerList) {
                        for (IDownloadTaskListener listener : mTaskListenerList) {
                            listener.onProgress(type, itemId, progressHighRate);
                        }
                    }
                }
            });
        }

        @Override
        public void onError(final int type, final long itemId, final Throwable error) {
            // Status 5 is written on the reporting thread before listeners are notified.
            DatabaseManager.getInstance().downloadDB().setItemStatus(type, itemId, 5);
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mTaskListenerList) {
                        for (IDownloadTaskListener listener : mTaskListenerList) {
                            listener.onError(type, itemId, error);
                        }
                    }
                }
            });
        }

        @Override
        public void onFinish(final int type, final long itemId, final boolean success) {
            // The final status is 3 on success and 5 otherwise. It is written before the task
            // leaves the registry.
            if (success) {
                DatabaseManager.getInstance().downloadDB().setItemStatus(type, itemId, 3);
            } else {
                DatabaseManager.getInstance().downloadDB().setItemStatus(type, itemId, 5);
            }
            // Removal keeps the type bucket even when it becomes empty; isWorking skips empty
            // buckets.
            synchronized (mDownloadingTasks) {
                LongSparseArray<DownloadTask> downloadTaskLongSparseArray = mDownloadingTasks.get(type);
                if (downloadTaskLongSparseArray != null) {
                    downloadTaskLongSparseArray.remove(itemId);
                }
            }
            // Dispatch follows the database write and the removal, so listeners see the item as
            // finished both in memory and in the database.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mTaskListenerList) {
                        for (IDownloadTaskListener listener : mTaskListenerList) {
                            listener.onFinish(type, itemId, success);
                        }
                    }
                }
            });
        }
    }
}
