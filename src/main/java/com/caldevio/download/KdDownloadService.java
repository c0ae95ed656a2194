/*
 * Runs IDownloadTask downloads on two thread pools and holds a partial wake lock while any task is
 * tracked. download wraps a task in an InternalWork, submits it to the collection pool or the
 * regular pool, and records it in a task-to-work map; the finish listener and remove take entries
 * out. Adds and removals post updateForeground to the main thread, which acquires or releases the
 * wake lock based on the map size. Map access synchronizes on the class object, and clients reach
 * the service through DownloadServiceBinder.
 */
package com.caldevio.download;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class KdDownloadService extends Service {
    private static final String TAG = "KdDownload";
    /**
     * Core size of both pools and the fixed size of the regular pool, so at most three regular
     * works run at once.
     */
    private static final int NUMBER_SYNC_DOWNLOAD = 3;
    private static final int NOTIFY_ID = 66660085;
    private ThreadPoolExecutor mTaskThreadPool;
    private ThreadPoolExecutor mCollectionThreadPool;
    private boolean mForegroundStarted = false;
    private Map<IDownloadTask, InternalWork> mInternalWorkList;
    private InternalFinishListener mListener;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set in onCreate and cleared in onDestroy or stopInstance; only stopInstance reads it.
     */
    private static KdDownloadService instance;

    /**
     * Stops the running service, if any, when the main screen goes away.
     */
    public static void stopInstance() {
        if (instance != null) {
            // stopSelf ends only the started state; Android destroys the service once no
            // BIND_AUTO_CREATE client remains bound.
            instance.stopSelf();
            instance = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.d(TAG, "onCreate");
        //创建任务队列和线程池
        int cpuNumber = AppUtils.getCpuNumber();
        // With an unbounded queue the executor adds threads only up to the core size, so three
        // collection works run at once and later ones wait in the queue.
        mCollectionThreadPool = new ThreadPoolExecutor(NUMBER_SYNC_DOWNLOAD, cpuNumber * 2 + 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new KdDownloadThreadFactory());
        // Fixed three-thread pool; extra works wait in the unbounded queue in submission order.
        mTaskThreadPool = new ThreadPoolExecutor(NUMBER_SYNC_DOWNLOAD, NUMBER_SYNC_DOWNLOAD, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new KdDownloadThreadFactory());
        mListener = new InternalFinishListener() {
            @Override
            public void onWorkFinish(InternalWork work) {
                synchronized (KdDownloadService.class) {
                    // Removes by task key, not by work: if one task was submitted twice, the first
                    // work to finish removes the single entry.
                    mInternalWorkList.remove(work.getTask());
                }
                updateForeground();
            }
        };
        mInternalWorkList = new HashMap<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadServiceBinder();
    }

    public void download(IDownloadTask task, final boolean collection) {
        // Created outside the lock; a null task makes the InternalWork constructor throw
        // IllegalArgumentException, which is not caught here.
        InternalWork work = new InternalWork(task, mListener);
        try {
            synchronized (KdDownloadService.class) {
                if (collection) {
                    mCollectionThreadPool.execute(work);
                } else {
                    mTaskThreadPool.execute(work);
                }
                // Submission and recording both happen under the class lock. The finish listener
                // takes the same lock, so a work that finishes at once still finds its entry and
                // removes it.
                mInternalWorkList.put(task, work);
            }
            Log.d(TAG, "添加任务：" + work);
            updateForeground();
        } catch (RejectedExecutionException e) {
            Log.d(TAG, "任务被拒绝。当前队列里面的任务数比Int的最大值还大了..");
        }
    }

    private void updateForeground() {
        // Each call posts to the main looper. The runnable reads the map under the class lock, so
        // the map state at run time decides, not the state when it was posted.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (KdDownloadService.class) {
                    if (mInternalWorkList.size() > 0) {
                        showForeground();
                    } else {
                        hideForeground();
                    }
                }
            }
        });
    }

    private void showForeground() {
        // Early return means one wake lock is acquired per show/hide cycle.
        if (mForegroundStarted)
            return;
        PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (power != null) {
            try {
                // Failures in creating or acquiring the lock are swallowed, and the flag is still
                // set below.
                wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.caldevio.kada:KdDownloadService");
                // Held until hideForeground releases it.
                wakeLock.acquire();
            } catch (Throwable e) {
            }
        }
        mForegroundStarted = true;
    }

    private void hideForeground() {
        if (!mForegroundStarted)
            return;
        if (wakeLock != null) {
            try {
                // Releasing a lock that is no longer held throws, which the catch absorbs.
                wakeLock.release();
            } catch (Throwable e) {
            }
        }
        mForegroundStarted = false;
    }

    public void remove(IDownloadTask task) {
        synchronized (KdDownloadService.class) {
            // Taking the entry out first leaves the finish listener nothing to remove. cancel only
            // matters before the work starts, so a running work continues. mTaskThreadPool.remove
            // pulls a still-queued regular work, which then never runs or calls onFinish. A queued
            // collection work stays queued; when dequeued it skips onStart and onExecute but still
            // calls onFinish.
            InternalWork work = mInternalWorkList.remove(task);
            if (work != null) {
                // 外部调用cancel, 必须子类支持, 否则无法保证能停止并finish
                // 首先尝试直接从队列干掉要取消的任务
                work.cancel();
                mTaskThreadPool.remove(work);
                Log.d(TAG, "移除任务：" + work);
            } else {
                Log.d(TAG, "任务已经执行完，或者尚未添加");
            }
        }
        updateForeground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // shutdownNow interrupts running works in both pools and drops queued ones, which then
        // never call onFinish.
        mTaskThreadPool.shutdownNow();
        mCollectionThreadPool.shutdownNow();
        // Dropped works never finish, so the map is emptied here; an update posted before this
        // then hides instead of taking the wake lock again.
        synchronized (KdDownloadService.class) {
            mInternalWorkList.clear();
        }
        hideForeground();
        Log.d(TAG, "download service destroyed");
    }

    /**
     * Local binder returned by onBind; its methods call the service directly on the caller's
     * thread.
     */
    public class DownloadServiceBinder extends Binder {
        public void download(IDownloadTask task, boolean collection) {
            KdDownloadService.this.download(task, collection);
        }

        public void remove(IDownloadTask task) {
            KdDownloadService.this.remove(task);
        }
    }

    /**
     * 生成通知栏消息
     */
    private Notification generateNotification() {
        // Builds the notification from layout_notification. The Oreo-and-later branch differs only
        // in its small icon, and the oldest branch uses getNotification and sets priority on the
        // field. Returns null if anything throws.
        Notification notification = null;
        try {
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_notification);
            Notification.Builder builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setContent(contentView)
                        .setWhen(System.currentTimeMillis() + 500)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.app_icon_alpha)
                        .setAutoCancel(true);
                notification = builder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setContent(contentView)
                        .setWhen(System.currentTimeMillis() + 500)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.app_icon_48)
                        .setAutoCancel(true);
                notification = builder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            } else {
                builder.setContent(contentView)
                        .setWhen(System.currentTimeMillis() + 500)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.app_icon_48)
                        .setAutoCancel(true);
                notification = builder.getNotification();
                notification.priority = Notification.PRIORITY_DEFAULT;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }
            contentView.setTextViewText(R.id.tv_notification_des, "正在下载精彩内容..");
            contentView.setImageViewResource(R.id.iv_notification_content, R.drawable.app_icon);
            return notification;
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
            return null;
        }
    }

}
