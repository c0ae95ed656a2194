/*
 * Supplies header name-to-value pairs for a request; KdAsyncHttpClient hands the processor it
 * holds to each request it creates.
 */
package com.caldevio.kada.main.utils.http;

import com.loopj.android.http.AsyncHttpRequest;

import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

public interface KdHttpRequestHeaderProcessor {
    Map<String, String> getHttpRequestHeader(AsyncHttpRequest httpRequest, HttpUriRequest httpUriRequest);
}
