/*
 * A listener that also receives each sub-task's events, forwarded by a collection task in addition
 * to the collection's own events.
 */
package com.caldevio.kada.download;

public interface ICollectionDownloadTaskListener extends IDownloadTaskListener {

    void onItemStart(int downloadType, long itemId);

    void onItemProgress(int downloadType, long itemId, int progress);

    void onItemError(int downloadType, long itemId, Throwable error);

    void onItemFinish(int downloadType, long itemId, boolean isComplete);
}
