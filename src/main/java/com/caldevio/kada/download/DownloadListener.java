/*
 * Callback interface for download events: the loaded task list, progress as length and percent,
 * start, success, cancellation, errors, finishing, and an id that is already downloaded.
 */
package com.caldevio.kada.download;

import java.util.List;

public interface DownloadListener {

	public void onTasksLoaded(List<DownloadTask> tasks);

	public void onProgress(int length, int percent);

	public void onCancelled(DownloadTask task);

	public void onError(DownloadTask task, Throwable error);

	public void onAlreadyDownloaded(long id);

	public void onStart(DownloadTask task);

	public void onSuccess(DownloadTask task);

	public void onFinished(DownloadTask task);

}
