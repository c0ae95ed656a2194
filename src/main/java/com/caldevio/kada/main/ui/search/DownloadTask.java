package com.caldevio.kada.main.ui.search;

import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.db.download.entities.DownloadInfo;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.download.DownloadStatus;

import java.io.Serializable;

/**
 * The download state of a search result row: the id of its download, its status (as in
 * DownloadStatus) and its progress in percent.
 */
public class DownloadTask implements Serializable {
    private long taskId;
    private int status;
    private long progress;

    /**
     * The state of the download behind a record of the download list.
     */
    public static DownloadTask fromRecord(DownloadRecord record) {
        DownloadTask task = new DownloadTask();
        task.setTaskId(record.getDownloadId());
        DownloadInfo info = DatabaseManager.getInstance().downloadDB().get(record.getDownloadId());
        if (info != null) {
            task.setStatus(info.getStatus());
            task.setProgress(info.getStatus() == DownloadStatus.DOWNLOADED ? 100L : 0L);
        }
        return task;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
