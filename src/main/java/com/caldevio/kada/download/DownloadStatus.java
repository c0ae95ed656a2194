package com.caldevio.kada.download;

/**
 * Download states as the download DB stores them.
 */
public class DownloadStatus {

    /** Queued, not yet started. */
    public static final int QUEUED = 0;
    /** Waiting for a free download slot. */
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOADED = 3;
    public static final int CANCELED = 4;
    public static final int FAILED = 5;

    public static boolean checkStatusValidate(int status) {
        return status >= QUEUED && status <= FAILED;
    }
}
