/*
 * Downloads a URL into a local file and reports success as a boolean. download first deletes any
 * existing file, then gives the client a file response handler whose callbacks set a shared
 * one-element flag and forward progress to an optional listener, and returns the flag as it stands
 * when client.get returns.
 */
package com.caldevio.kada.api;

import com.caldevio.kada.main.utils.http.KdSyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class FileDownloader {

    public boolean download(String url, File file, final ProgressListener listener) {
        // A one-element array lets the anonymous handler write a result that the method reads
        // back; it stays false unless onSuccess runs.
        final boolean[] result = {false};
        if (file.exists()) {
            file.delete();
        }

        FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(file) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                result[0] = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                result[0] = true;
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (listener != null) {
                    listener.handleProgressChanged(bytesWritten, totalSize);
                }
            }
        };

        client.get(url, responseHandler);

        return result[0];
    }

    KdSyncHttpClient client = new KdSyncHttpClient();

    public interface ProgressListener {
        public void handleProgressChanged(long progress, long total);
    }
}
