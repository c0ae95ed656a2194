/*
 * Uploads an image file as a multipart POST and reports the outcome through an UploadListener.
 * uploadComment adds the file under the "img" key only if it exists, configures a fresh client and
 * posts. The response handler turns HTTP failures into handleError and parses successful bodies
 * with ResponseData. It passes the data's image_id string to handleSuccess and forwards progress
 * counts to the listener.
 */
package com.caldevio.kada.api;

import com.caldevio.kada.main.utils.http.KdAsyncHttpClient;
import com.caldevio.logger.LogHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {

    public static final String TYPE_AVATAR = "avatar";

    public static final String TYPE_PICS = "pics";

    public static void uploadComment(String url, String path, final UploadListener listener) {
        RequestParams params = new RequestParams();
        // A missing path leaves the list empty, so the request is posted with no file part at all.
        List<File> f = new ArrayList<File>();

        File fi = new File(path);
        if(fi.exists()){
            f.add(fi);
        }

        if(f.size()>0){
            File[] fArray = new File[f.size()];
            for (int i = 0; i < f.size(); i++) {
                fArray[i] = f.get(i);
            }
            try {
                // A FileNotFoundException here is only logged, and the upload still proceeds
                // without the image.
                params.put("img",fArray);
            } catch (FileNotFoundException e) {
                LogHelper.printStackTrace(e);
            }
        }


        KdAsyncHttpClient hc = new KdAsyncHttpClient();
        hc.addHeader("ContentType","multipart/form-data");
        // The timeout value is 2*60*1000 = 120000.
        hc.setTimeout(2*60*1000);
        hc.setURLEncodingEnabled(false);
        hc.post(url,params,new AsyncHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.handleError("上传失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String result = new String(responseBody);
                    if (result.length() > 0) {
                        ResponseData responseData = ResponseData.parse(result);
                        // Only a body whose parsed code is 200 reaches handleSuccess; an empty
                        // body or any other code ends here without any listener call.
                        if (responseData.getCode() == 200) {
                            JSONObject jsonObject;
                            try {
                                // The data is turned back into text and parsed as a JSONObject so
                                // that image_id can be read as a string.
                                jsonObject = new JSONObject(responseData.getData().toString());
                                listener.handleSuccess((String)jsonObject.get("image_id"));
                            } catch (JSONException e) {
                                // A JSON error is logged and reported through handleError.
                                LogHelper.printStackTrace(e);
                                if (listener != null) {
                                    listener.handleError("上传失败");
                                }
                            }
                        }
                    }
                } else {
                    // A non-200 status delivered to onSuccess gets the same error message as a
                    // network failure.
                    if (listener != null) {
                        listener.handleError("上传失败");
                    }
                }


            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if (listener != null) {
                    listener.handleProgressChanged(bytesWritten, totalSize);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });

    }

    /**
     * Callers receive the image id through handleSuccess, failure messages through handleError,
     * and byte counts through handleProgressChanged.
     */
    public static interface UploadListener<T> {
        public void handleSuccess(T object);

        public void handleError(String msg);

        public void handleProgressChanged(long progress, long total);
    }

}
