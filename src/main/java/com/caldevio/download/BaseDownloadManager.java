/*
 * Routes download and cancel requests for IDownloadTask objects to KdDownloadService through a
 * binder, and starts and binds the service the first time it is needed. Until the binder arrives,
 * tasks wait in a map that onServiceConnected replays and then clears. One lock guards the single
 * bind request. The other guards the binder field and the waiting map, so a task submitted during
 * binding is either replayed or sent directly, never lost between the two. A disconnect clears the
 * binder, and the next call binds again.
 */
package com.caldevio.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.caldevio.kada.KaDaApplication;

import java.util.HashMap;
import java.util.Map;

public class BaseDownloadManager {
    private static final String TAG = "KdDownload";
    private KdDownloadService.DownloadServiceBinder mDownloadService;
    private boolean mBindingService = false; //是否正在启动绑定，防止重复绑定
    /**
     * Keyed by task, with the collection flag as the value. Submitting one task twice while
     * waiting keeps a single entry with the later flag, and replay follows HashMap order, not
     * submission order.
     */
    private Map<IDownloadTask, Boolean> mWaitingTaskList = new HashMap<>(2);//绑定成功前排队等候的任务列表
    private final Object mLockCheckService = new Object();
    private final Object mLockOperateService = new Object();

    protected BaseDownloadManager() {
    }


    protected void download(IDownloadTask task) {
        download(task, false);
    }

    protected void download(IDownloadTask task, boolean collection) {
        // Binding completes asynchronously, so on the first call the binder is usually still null
        // and the task goes to the waiting map.
        checkService();
        synchronized (mLockOperateService) {
            if (mDownloadService != null) {
                mDownloadService.download(task, collection);
            } else {
                mWaitingTaskList.put(task, collection);
            }
        }
    }

    protected void cancel(IDownloadTask task) {
        checkService();
        synchronized (mLockOperateService) {
            if (mDownloadService != null) {
                // Once bound, the service removes the task. Before that, the task is dropped from
                // the waiting list.
                mDownloadService.remove(task);
            } else {
                mWaitingTaskList.remove(task);
            }
        }
    }

    private boolean checkService() {
        if (mDownloadService != null) {
            return true;
        }
        synchronized (mLockCheckService) {
            // mBindingService blocks a second bind while one is pending; only the connection
            // callbacks reset it.
            if (!mBindingService && mDownloadService == null) {
                Log.d(TAG, "启动KdDownloadService");
                mBindingService = true;
                Context context = KaDaApplication.applicationContext();
                Intent intent = new Intent(context, KdDownloadService.class);
                // Starting the service before binding lets it outlive the binding until
                // stopInstance calls stopSelf.
                context.startService(intent);
                context.bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        synchronized (mLockOperateService) {
                            mDownloadService = (KdDownloadService.DownloadServiceBinder) service;
                            mBindingService = false;
                            //执行等候中的任务
                            if (mWaitingTaskList.size() > 0) {
                                for (IDownloadTask tmp : mWaitingTaskList.keySet()) {
                                    mDownloadService.download(tmp, mWaitingTaskList.get(tmp));
                                }
                                mWaitingTaskList.clear();
                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.d(TAG, "KdDownloadService链接中断");
                        synchronized (mLockOperateService) {
                            mDownloadService = null;
                            mBindingService = false;
                        }
                    }
                }, Context.BIND_AUTO_CREATE);
            }
        }
        return mDownloadService != null;
    }
}
