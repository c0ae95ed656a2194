/*
 * Holds a raw download status: 1 or 2 read as downloading, 3 as downloaded, and any other value as
 * neither.
 */
package com.caldevio.kada.download;

import java.io.Serializable;

public class DownloadStatusVO implements Serializable {
    private int downloadStatus;

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean isDownloading() {
        return downloadStatus == 2 || downloadStatus == 1;
    }

    public boolean isDownloaded() {
        return downloadStatus == 3;
    }
}
