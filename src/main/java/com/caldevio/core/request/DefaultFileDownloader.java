package com.caldevio.core.request;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.caldevio.core.service.ApiCallback;

/**
 * Downloads url into filePath and reports to an ApiCallback: onDataReceived with the file's path,
 * or onException with the error's message.
 */
public class DefaultFileDownloader extends FileDownloader {

    public DefaultFileDownloader(String url, String filePath, final ApiCallback<String> callback) {
        super(url, filePath, new Listener<String>() {
            @Override
            public void onResponse(String path) {
                if (callback != null) {
                    callback.onDataReceived(path);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onException(error != null ? error.getMessage() : null);
                }
            }
        });
    }
}
