package com.caldevio.kada.download;

/**
 * DownloadTask sends at most one onError per task and reports progress only when it rises. An
 * incomplete onFinish is preceded by an error. No callback is sent after cancel.
 */
public interface IDownloadTaskListener {
    /**
     *
     * @param downloadType
     * @see {@link DownloadItemType} DownloadItemType
     * @param itemId id of resource
     */
    void onStart(int downloadType, long itemId);

    /**
     * @param downloadType
     * @see {@link DownloadItemType} DownloadItemType
     * @param itemId id of resource
     * @param progress percentage of progess (0~100)
     */
    void onProgress(int downloadType, long itemId, int progress);

    /**
     * @param downloadType
     * @see {@link DownloadItemType} DownloadItemType
     * @param itemId id of resource
     * @param error error info
     */
    void onError(int downloadType, long itemId, Throwable error);

    /**
     * any task(include downloadTask or collectionDownloadTask) finished call this
     *
     * @param downloadType
     * @see {@link DownloadItemType} DownloadItemType
     * @param itemId id of resource
     * @param isComplete true if all resource downloaded
     */
    void onFinish(int downloadType, long itemId, boolean isComplete);
}
