/*
 * Uploads one local image file as a multipart POST and reports the image id the server returns.
 * uploadImage attaches the file if it exists and posts with a two-minute timeout and redirects
 * off. On HTTP 200 it parses the body into an ApiResponse; when that also carries code 200, it
 * reads image_id from the data and passes it to onSuccess. Upload progress is relayed as byte
 * counts.
 */
package com.caldevio.kada.api;

import com.caldevio.logging.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {
    public static final String PICS_KEY = "pics";
    public static final String AVATAR_KEY = "avatar";

    public interface UploadCallback<T> {
        /**
         * Receives the bytes written so far and the total size from the HTTP handler, whatever the
         * parameter names suggest.
         */
        void onProgress(long currentTime, long totalTime);
        void onSuccess(T data);
        void onFailure(String message);
    }

    /**
     * callback is a raw UploadCallback; onSuccess is handed the image id as a String.
     */
    public static void uploadImage(String url, String picUrl, final UploadCallback callback) {
        RequestParams params = new RequestParams();
        ArrayList<File> files = new ArrayList<>();
        File file = new File(picUrl);
        if (file.exists()) {
            files.add(file);
        }

        // At most one file is ever added, so the array holds a single entry; if the path doesn't
        // exist the post goes out with no img part.
        if (files.size() > 0) {
            File[] arrayParams = new File[files.size()];
            for (int i = 0; i < files.size(); i++) {
                arrayParams[i] = files.get(i);
            }
            try {
                params.put("img", arrayParams);
            } catch (FileNotFoundException e) {
                // If the file can't be opened here, the exception is logged and the post still
                // runs without the img part.
                LogHelper.logException(e);
            }
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("ContentType", "multipart/form-data");
        client.setTimeout(120000);
        client.setEnableRedirects(false);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                callback.onFailure("");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == 200) {
                    String result = new String(response);
                    if (result.length() > 0) {
                        ApiResponse apiResponse = ApiResponse.parseResponse(result);
                        // Two separate checks guard onSuccess: the HTTP status above and the code
                        // inside the parsed body, and both must be 200.
                        if (apiResponse.getCode() == 200) {
                            try {
                                JSONObject object = new JSONObject(apiResponse.getData().toString());
                                // The data payload is re-parsed as a JSON object from its toString
                                // form before image_id is read.
                                String imageId = (String) object.get("image_id");
                                callback.onSuccess(imageId);
                            } catch (JSONException e) {
                                LogHelper.logException(e);
                            }
                        }
                    }
                } else if (callback != null) {
                    callback.onFailure("");
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                int index = (int) ((double) bytesWritten * 1.0 / totalSize * 100);
                if (callback != null) {
                    callback.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });
    }
}
