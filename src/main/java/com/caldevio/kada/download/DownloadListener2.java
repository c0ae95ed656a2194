package com.caldevio.kada.download;

import java.util.List;

/**
 * Download events as the older screens take them, one DownloadTask2 per downloaded item; see
 * DownloadManager.addListener(DownloadListener2).
 */
public interface DownloadListener2 {

    void onTasksRestored(List<DownloadTask2> tasks);

    void onTaskAdded(DownloadTask2 task);

    void onTaskPaused(DownloadTask2 task);

    void onTaskRemoved(long id);

    void onTaskCompleted(DownloadTask2 task);

    void onQueueChanged(int downloadingCount, int pendingCount);

    void onTaskProgress(DownloadTask2 task);

    void onTaskFailed(DownloadTask2 task, Throwable t);
}
