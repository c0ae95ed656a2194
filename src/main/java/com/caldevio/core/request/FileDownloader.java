/*
 * Volley download request with a long timeout and a single retry.
 */
package com.caldevio.core.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Listener;
import com.android.volley.request.FileDownloadRequest;

public class FileDownloader extends FileDownloadRequest{

	public FileDownloader(String filePath, String destinationFilePath, Listener<String> listener) {
		super(destinationFilePath, filePath, listener);
		// 7200000 ms is a two-hour timeout, with one retry and a backoff multiplier of 1.0.
		setRetryPolicy(new DefaultRetryPolicy(7200000, 1
                , 1.0F));
	}

}
