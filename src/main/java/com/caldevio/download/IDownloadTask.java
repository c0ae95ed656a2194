/*
 * Download unit contract; InternalWork calls its lifecycle callbacks, and the service uses each
 * task as a map key.
 */
package com.caldevio.download;

import com.caldevio.kada.download.IDownloadTaskListener;

public interface IDownloadTask
{
    long getItemId();
    void addListener(IDownloadTaskListener listener);
    void onStart();
    void onExecute();
    void onError(Throwable e);
    void onFinish();
    void cancel();
    String getDownloadName();
}
