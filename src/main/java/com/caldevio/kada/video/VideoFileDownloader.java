/*
 * Fetches a URL into a file at a given path and reports the result through a callback. No request
 * is made if the file already exists.
 */
package com.caldevio.kada.video;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;

import org.apache.http.Header;

public class VideoFileDownloader {

    public interface DownloadCallback {
        void onResult(boolean succeeded, String path);
    }

    public  static void download(String url, final String path, final DownloadCallback callback) {
        File file = new File(path);
        // A file that exists counts as success, whatever its content.
        if (file.exists()) {
            if (callback != null) {
                callback.onResult(true, path);
            }
        } else {
            // SyncHttpClient runs the request on the calling thread and blocks it until the
            // handler has run.
            AsyncHttpClient client = new SyncHttpClient();
            client.get(url, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    if (callback != null) {
                        callback.onResult(true, path);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    if (callback != null) {
                        // A failed download reports a null path.
                        callback.onResult(false, null);
                    }
                }
            });
        }
    }
}
