/*
 * Schedules download tasks across three collections that share one lock: a FIFO pending queue, a
 * running list capped at four, and a waiting list of paused tasks. Callers turn DownloadInfo
 * records into story or book tasks and enqueue them, then post a dispatch message to a background
 * HandlerThread. That thread's handler calls dispatchNext, which moves the head pending task into
 * running and starts it. While pending tasks remain, dispatchNext reposts itself: at once after
 * starting a task, or after 2 seconds when none could start. Task callbacks and batch-load notices
 * are forwarded to the listener held by the "download_manager" proxy.
 */
package com.caldevio.kada.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.kada.db.download.entity.DownloadInfo;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 下载任务调度器，主要负责
 * 1.将新建的任务加入到pending队列
 * 2.当running任务数小于4时，从pending队列取任务
 * 3.将取出的任务加入到running队列
 */
public class DownloadDispatcher {

    private static final String TAG = "DownloadDispatcher";
    /**
     * pollNextTask dequeues a pending task only while runningTasks holds fewer than this many
     * entries.
     */
    private static final int MAX_RUNNING = 4;
    /**
     * This is the only message code DispatchHandler acts on. Senders remove queued copies before
     * posting, so repeated requests collapse into one message.
     */
    private static final int DISPATCH_WHAT = 1;

    /**
     * addDownloadTasks uses this to build tasks away from the caller's thread.
     */
    private ThreadService threadService;

    private DownloadDispatcher.PendingQueue pendingTasks;
    private List<DownloadTask> runningTasks;
    /**
     * Holds fresh copies made by pauseTask and pending tasks moved here by pauseAll. Nothing here
     * starts until removeWaitingTask puts it back in the pending queue.
     */
    private List<DownloadTask> waitingTasks;
    /**
     * Each task receives this handler through setHandler, and notifyTasks posts through it when
     * called off the main thread.
     */
    private Handler poster;
    /**
     * The zero-length array serves only as the monitor that guards all three collections.
     * PendingQueue also synchronizes on itself.
     */
    private byte[] lock = new byte[0];
    private DispatchThread handlerThread;
    private DispatchHandler dispatchHandler;
    private Context context;

    public DownloadDispatcher(Context context) {
        threadService = (ThreadService) ProxyRegistry.getDefault()
                .getProxy("thread_service");
        this.context = context;
        pendingTasks = new DownloadDispatcher.PendingQueue();
        runningTasks = new ArrayList<DownloadTask>();
        waitingTasks = new ArrayList<DownloadTask>();
        poster = new SafeHandler();
        handlerThread = new DispatchThread("DownloadDispatcher");
        handlerThread.start();
        // The handler is created after start() because HandlerThread.getLooper waits until the
        // thread has prepared its looper.
        dispatchHandler = new DispatchHandler(this.handlerThread.getLooper(), this);
    }

    public void pause() {
        pauseAll();
    }

    /**
     * Starts at most one task per call. Example: with 2 running and 3 pending it starts one and
     * posts at once, repeating until 4 run or pending empties. With 4 running and 3 pending
     * nothing starts, and it checks again in 2000 ms.
     */
    public void dispatchNext() {
        DownloadTask task = pollNextTask();
        if (task != null) {
            synchronized (lock) {
                // The task is added to runningTasks before start, so it counts toward the cap and
                // is visible to findTask and containsTask once it begins.
                runningTasks.add(task);
            }
            task.start();
        }

        synchronized (lock) {
            if (pendingTasks.size() > 0) {
                dispatchHandler.removeMessages(DISPATCH_WHAT);
                if (task == null) {
                    // Removing a running task posts no dispatch message, so this 2-second retry is
                    // how freed slots get filled.
                    dispatchHandler.sendEmptyMessageDelayed(DISPATCH_WHAT, 2000);
                } else {
                    dispatchHandler.sendEmptyMessage(DISPATCH_WHAT);
                }
            }
        }
    }


    /**
     * Returns null when the cap is reached or the queue is empty. The size checks and the dequeue
     * happen in one lock hold.
     */
    private DownloadTask pollNextTask() {
        synchronized (lock) {
            if (runningTasks.size() < MAX_RUNNING && pendingTasks.size() > 0) {
                return pendingTasks.dequeue();
            }
            return null;
        }
    }

    /**
     * 在线程服务中异步创建任务并加入pending队列。
     *
     * @param downloadInfoList 要加入的下载记录
     */
    public void addDownloadTasks(final List<DownloadInfo> downloadInfoList) {
        // A null list throws here on the caller's thread, before any work is scheduled.
        LogHelper.debug(TAG, "downloadInfoList.size()=" + downloadInfoList.size());
        threadService.executeDaemon(new Runnable() {
            public void run() {
                List<DownloadTask> loaded = new ArrayList<DownloadTask>();
                for (DownloadInfo e : downloadInfoList) {
                    // Records whose item id, item type or record id is not positive are skipped.
                    // Duplicates by record id in any collection are also skipped.
                    if (e.getItemId() > 0 && e.getItemType() > 0) {
                        long downloadId = e.getId();
                        // Checking and enqueuing under one lock hold means a second record with
                        // the same id later in the same list finds the first already pending.
                        synchronized (lock) {
                            if (downloadId > 0) {
                                if (!containsTask(downloadId)) {
                                    DownloadTask task = createTask(e);
                                    // createTask returns null for types other than 1–4, so a
                                    // record with item type 5 passes the check above but is
                                    // dropped.
                                    if (task != null) {
                                        pendingTasks.enqueue(task);
                                        LogHelper.debug(TAG, "task.downloadId()=" + task.getRecordId());
                                        loaded.add(task);
                                    }
                                }
                            }
                        }
                    }
                }
                // One dispatch request covers the whole batch. The listener is notified even when
                // nothing was loaded.
                dispatchHandler.removeMessages(DISPATCH_WHAT);
                dispatchHandler.sendEmptyMessage(DISPATCH_WHAT);
                notifyTasks(loaded);
            }
        }, "addDownloadTasks");
    }

    /**
     * Unlike the batch method, this runs on the caller's thread and skips the id and duplicate
     * checks. A null record or an unknown type makes createTask return null, so nothing happens.
     */
    public void addDownloadTask(DownloadInfo e) {
        synchronized (lock) {
            DownloadTask task = createTask(e);
            if (task != null) {
                // Java monitors are reentrant, so this inner block on the already-held lock does
                // not block.
                synchronized (lock) {
                    pendingTasks.enqueue(task);
                }
                dispatchHandler.removeMessages(DISPATCH_WHAT);
                dispatchHandler.sendEmptyMessage(DISPATCH_WHAT);
                List<DownloadTask> loaded = new ArrayList<DownloadTask>();
                loaded.add(task);
                // When called on the main thread, notifyTasks runs the listener while this lock is
                // still held.
                notifyTasks(loaded);
            }
        }
    }

    /**
     * Compares the current thread id with the main looper's thread id. The listener is looked up
     * at delivery time, so a null listener then means the notice is dropped.
     */
    private void notifyTasks(final List<DownloadTask> tasks) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            poster.post(new Runnable() {
                @Override
                public void run() {
                    DownloadListener listener = ((DownloadManager) ProxyRegistry.getDefault().getProxy("download_manager")).getTaskListener();
                    if (listener != null) {
                        listener.onTasksLoaded(tasks);
                    }
                }
            });
        } else {
            DownloadListener listener = ((DownloadManager) ProxyRegistry.getDefault().getProxy("download_manager")).getTaskListener();
            if (listener != null) {
                listener.onTasksLoaded(tasks);
            }
        }
    }

    /**
     * Only running tasks are cancelled. Pending and waiting tasks are dropped without cancel.
     */
    public void clearAll() {
        synchronized (lock) {
            for (int i = 0; i < runningTasks.size(); i++) {
                DownloadTask task = runningTasks.get(i);
                if (task != null) {
                    task.cancel();
                }
            }
            runningTasks.clear();
            waitingTasks.clear();
            pendingTasks.clear();
        }
    }

    /**
     * The running, waiting and pending lists are all searched.
     */
    public void removeStoryTasks(){
        synchronized (lock){
            // The collector cancels each matching task while building its list, and removeAll then
            // takes those tasks out of the collection.
            runningTasks.removeAll(collectStoryTasks(runningTasks));
            waitingTasks.removeAll(collectStoryTasks(waitingTasks));
            // The queue is copied into an ArrayList because the collector takes a List. Removal
            // then acts on the inner LinkedList directly, under the dispatcher lock.
            pendingTasks.queue.removeAll(collectStoryTasks(new ArrayList<DownloadTask>(pendingTasks.queue)));
        }
    }

    /**
     * Works like removeStoryTasks but for book tasks.
     */
    public void removeBookTasks(){
        synchronized (lock){
            runningTasks.removeAll(collectBookTasks(runningTasks));
            waitingTasks.removeAll(collectBookTasks(waitingTasks));
            pendingTasks.queue.removeAll(collectBookTasks(new ArrayList<DownloadTask>(pendingTasks.queue)));
        }
    }

    /**
     * Cancels each DownloadBookTask found, including pending and waiting ones that never started,
     * and returns them. The input list is not modified.
     */
    private List<DownloadTask> collectBookTasks(List<DownloadTask> collection){
        List<DownloadTask> bookTasks = new ArrayList<DownloadTask>();
        for(int i = 0 ; i  < collection.size(); i++){
            DownloadTask task = collection.get(i);
            if(task != null){
                if(task instanceof DownloadBookTask){
                    task.cancel();
                    bookTasks.add(task);
                }
            }
        }
        return bookTasks;
    }

    /**
     * Same as collectBookTasks, but matches StoryDownloadTask.
     */
    private List<DownloadTask> collectStoryTasks(List<DownloadTask> collection){
        List<DownloadTask> storyTasks = new ArrayList<DownloadTask>();
        for(int i = 0 ; i < collection.size(); i++){
            DownloadTask task = collection.get(i);
            if(task != null){
                if(task instanceof StoryDownloadTask){
                    task.cancel();
                    storyTasks.add(task);
                }
            }
        }
        return storyTasks;
    }

    /**
     * Searches running, then waiting, then pending, and returns the first match. If one record id
     * appears in two lists, the running copy wins. Returns null when nothing matches.
     */
    public DownloadTask findTask(long id) {
        synchronized (lock) {
            for (int i = 0; i < runningTasks.size(); i++) {
                DownloadTask task = runningTasks.get(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        return task;
                    }
                }
            }

            for (int i = 0; i < waitingTasks.size(); i++) {
                DownloadTask task = waitingTasks.get(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        return task;
                    }
                }
            }

            for (int i = 0; i < pendingTasks.size(); i++) {
                DownloadTask task = pendingTasks.peekAt(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        return task;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Uses the same search order as findTask. addDownloadTasks relies on it to skip records
     * already present in any collection.
     */
    public boolean containsTask(long id) {
        synchronized (lock) {
            for (int i = 0; i < runningTasks.size(); i++) {
                DownloadTask task = runningTasks.get(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        return true;
                    }
                }
            }

            for (int i = 0; i < waitingTasks.size(); i++) {
                DownloadTask task = waitingTasks.get(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        return true;
                    }
                }
            }

            for (int i = 0; i < pendingTasks.size(); i++) {
                DownloadTask task = pendingTasks.peekAt(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int pendingCount() {
        synchronized (lock) {
            return pendingTasks.size();
        }
    }

    public int runningCount() {
        synchronized (lock) {
            return runningTasks.size();
        }
    }

    public int waitingCount() {
        synchronized (lock) {
            return waitingTasks.size();
        }
    }

    /**
     * Each count takes the lock separately, so the sum is not a single snapshot while tasks move
     * between collections.
     */
    public int totalCount() {
        return pendingCount() + runningCount() + waitingCount();
    }

    /**
     * Only running tasks are paused. Pending or waiting tasks with this id are left as they are.
     */
    public void pauseTaskById(long id) {
        synchronized (lock) {
            for (int i = 0; i < runningTasks.size(); i++) {
                DownloadTask task = runningTasks.get(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        pauseTask(task);
                    }
                }
            }
        }
    }

    public void pauseAll() {
        synchronized (lock) {
            // Emptying pending into waiting first leaves dispatchNext nothing to start while the
            // running tasks are paused.
            while (pendingTasks.size() > 0) {
                DownloadTask task = pendingTasks.dequeue();
                waitingTasks.add(task);
            }

            // pauseTask removes the task from runningTasks, so walk backwards
            for (int i = runningTasks.size() - 1; i >= 0; i--) {
                DownloadTask task = runningTasks.get(i);
                if (task != null) {
                    pauseTask(task);
                }
            }
        }
    }

    /**
     * A running match is cancelled and removed, and the method returns at once. Otherwise, pending
     * and waiting matches are removed without cancel. No dispatch message is posted.
     */
    public void removeTask(long id) {
        synchronized (lock) {
            for (int i = 0; i < runningTasks.size(); i++) {
                DownloadTask task = runningTasks.get(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        task.cancel();
                        removeRunningTask(task);
                        return;
                    }
                }
            }

            for (int i = 0; i < pendingTasks.size(); i++) {
                DownloadTask task = pendingTasks.peekAt(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        pendingTasks.remove(task);
                    }
                }
            }


            for (int i = 0; i < waitingTasks.size(); i++) {
                DownloadTask task = waitingTasks.get(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        waitingTasks.remove(task);
                    }
                }
            }
        }
    }

    /**
     * Each matching waiting task is moved to the tail of the pending queue rather than dropped. A
     * dispatch message is then posted so that dispatchNext can start it.
     */
    public void removeWaitingTask(long id) {
        synchronized (lock) {

            for (int i = 0; i < waitingTasks.size(); i++) {
                DownloadTask task = waitingTasks.get(i);
                if (task != null) {
                    if (task.getRecordId() == id) {
                        discardTask(task);
                    }
                }
            }
            // The dispatch request is posted even when no waiting task matched.
            dispatchHandler.removeMessages(DISPATCH_WHAT);
            dispatchHandler.sendEmptyMessage(DISPATCH_WHAT);
        }
    }

    /**
     * The cancelled object is discarded. The waiting list receives a new task built from the same
     * record, with a new listener. If the record's type is not 1–4, the task is not re-added
     * anywhere.
     */
    public void pauseTask(DownloadTask task) {
        synchronized (lock) {
            if (task != null) {
                task.cancel();
                DownloadInfo downloadInfo = task.getRecord();
                runningTasks.remove(task);
                DownloadTask t = createTask(downloadInfo);
                if (t != null) {
                    waitingTasks.add(t);
                }
            }
        }
    }

    /**
     * Moves the task from waiting to the tail of the pending queue. This method posts no dispatch
     * message itself.
     */
    public void discardTask(DownloadTask task) {
        synchronized (lock) {
            if (task != null) {
                waitingTasks.remove(task);
                pendingTasks.enqueue(task);
            }
        }
    }


    /**
     * Removes the task without cancelling it.
     */
    public void removeRunningTask(DownloadTask task) {
        synchronized (lock) {
            if (runningTasks.contains(task)) {
                runningTasks.remove(task);
            }
        }
    }

    /**
     * Returns null for a null record or an unknown item type. Each task gets the shared poster and
     * a listener that relays callbacks to the download manager's listener, looked up again on
     * every callback.
     */
    private DownloadTask createTask(DownloadInfo info) {
        DownloadTask task = null;
        if (info != null) {
            // 1, 2: story types; 3, 4: book types
            if (info.getItemType() == 1 || info.getItemType() == 2) {
                task = new StoryDownloadTask(context, info);
            } else if (info.getItemType() == 3 || info.getItemType() == 4) {
                task = new DownloadBookTask(context, info);
            }
        }
        if (task != null) {
            task.setHandler(poster);
            task.setListener(new DownloadListener() {
                // This listener forwards nothing for batch loads or cancellations.
                @Override
                public void onTasksLoaded(List<DownloadTask> tasks) {

                }

                @Override
                public void onCancelled(DownloadTask task) {

                }

                @Override
                public void onStart(DownloadTask task) {
                    DownloadListener listener = ((DownloadManager) ProxyRegistry.getDefault().getProxy("download_manager")).getTaskListener();
                    if (listener != null) {
                        listener.onStart(task);
                    }
                }

                @Override
                public void onAlreadyDownloaded(long downloadId) {
                    DownloadListener listener = ((DownloadManager) ProxyRegistry.getDefault().getProxy("download_manager")).getTaskListener();
                    if (listener != null) {
                        listener.onAlreadyDownloaded(downloadId);
                    }
                }

                @Override
                public void onSuccess(DownloadTask task) {
                    // The task is removed before the outer listener hears of success, so findTask
                    // and containsTask no longer return it. Its slot is refilled by the next
                    // dispatch message or 2-second retry.
                    removeTask(task.getRecordId());
                    DownloadListener listener = ((DownloadManager) ProxyRegistry.getDefault().getProxy("download_manager")).getTaskListener();
                    if (listener != null) {
                        listener.onSuccess(task);
                    }
                }

                @Override
                public void onProgress(int percent, int speed) {
                    DownloadListener listener = ((DownloadManager) ProxyRegistry.getDefault().getProxy("download_manager")).getTaskListener();
                    if (listener != null) {
                        listener.onProgress(percent, speed);
                    }
                }

                @Override
                public void onFinished(DownloadTask task) {
                    DownloadListener listener = ((DownloadManager) ProxyRegistry.getDefault().getProxy("download_manager"))
                            .getTaskListener();
                    if (listener != null) {
                        listener.onFinished(task);
                    }
                }

                @Override
                public void onError(DownloadTask task, Throwable e) {
                    // As with success, the failed task leaves the dispatcher before the outer
                    // listener is told.
                    removeTask(task.getRecordId());
                    DownloadListener listener = ((DownloadManager) ProxyRegistry.getDefault().getProxy("download_manager"))
                            .getTaskListener();
                    if (listener != null) {
                        listener.onError(task, e);
                    }
                }
            });
        }
        return task;
    }


    /**
     * Static nested class that keeps an explicit dispatcher reference. Messages with any other
     * code are ignored.
     */
    static class DispatchHandler extends Handler {
        private DownloadDispatcher dispatcher;

        public DispatchHandler(Looper looper, DownloadDispatcher dispatcher) {
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISPATCH_WHAT:
                    dispatcher.dispatchNext();
                    break;
            }
        }
    }

    static class DispatchThread extends HandlerThread {
        public DispatchThread(String name) {
            // Runs dispatch work at Android's background thread priority.
            super(name, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    // A queue that also supports access and removal by index.
    private class PendingQueue {
        /**
         * Always created as a LinkedList, which the cast in peekAt depends on.
         */
        private Queue<DownloadTask> queue;

        public PendingQueue() {
            queue = new LinkedList<DownloadTask>();
        }

        public void enqueue(DownloadTask task) {
            synchronized (this) {
                queue.offer(task);
            }
        }

        public void clear() {
            synchronized (this) {
                queue.clear();
            }
        }

        public DownloadTask dequeue() {
            synchronized (this) {
                return queue.poll();
            }
        }

        public DownloadTask peekAt(int index) {
            synchronized (this) {
                // An index at or past the end returns null instead of throwing. A negative index
                // still throws from LinkedList.get.
                if (index >= size()) {
                    return null;
                } else {
                    return ((LinkedList<DownloadTask>) queue).get(index);
                }
            }
        }

        public int size() {
            synchronized (this) {
                return queue.size();
            }
        }

        public boolean removeAt(int index) {
            synchronized (this) {
                // An out-of-range index gives null from peekAt, so this returns false unless the
                // queue holds a null entry.
                return queue.remove(peekAt(index));
            }
        }

        public boolean remove(DownloadTask task) {
            synchronized (this) {
                return queue.remove(task);
            }
        }
    }
}
