/*
 * A Volley GET request whose parse step runs on Volley's worker thread. That step decodes the body
 * with the charset named in the response headers, writes the raw bytes to mFilePath and yields the
 * text. The listener then passes the text or the error message on to the callback.
 */
package com.caldevio.core.download;

import com.android.volley.Listener;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.caldevio.core.service.AbstractResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a text file from url, stores it at filePath and hands its text to the callback
 * (onSuccess), or the error's message (onMessage).
 */
public class TextDownloadRequest extends Request<String> {
    private final String mFilePath;

    public TextDownloadRequest(String url, String filePath, final AbstractResultCallback<String> callback) {
        super(Method.GET, url, new Listener<String>() {
            @Override
            public void onResponse(String text) {
                // callback may be null; the request still runs and still writes the file.
                if (callback != null) {
                    callback.onSuccess(text);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onMessage(error != null ? error.getMessage() : null);
                }
            }
        });
        mFilePath = filePath;
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        FileOutputStream out = null;
        try {
            // The text and the file come from the same bytes, and the file gets them undecoded, so
            // it matches what was received.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            File file = new File(mFilePath);
            // If the directory cannot be made, opening the stream below throws and the request
            // ends as an error.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(response.data);
            return Response.success(text, null);
        } catch (IOException e) {
            return Response.error(new VolleyError(e.getMessage()));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
