package com.caldevio.kada.main.utils.http;

import android.content.Context;

import com.caldevio.kada.main.utils.http.tsccm.KdThreadSafeClientConnManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Async client that builds its requests as KdAsyncHttpRequest and pools connections with
 * KdThreadSafeClientConnManager.
 */
public class KdAsyncHttpClient extends AsyncHttpClient {
    private KdHttpRequestHeaderProcessor mHeaderProcessor;

    public KdAsyncHttpClient() {
        super();
    }

    public KdAsyncHttpClient(int httpPort) {
        super(httpPort);
    }

    public KdAsyncHttpClient(int httpPort, int httpsPort) {
        super(httpPort, httpsPort);
    }

    public KdAsyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
    }

    public KdAsyncHttpClient(SchemeRegistry schemeRegistry) {
        super(schemeRegistry);
    }

    public void setHeaderProcessor(KdHttpRequestHeaderProcessor headerProcessor) {
        this.mHeaderProcessor = headerProcessor;
    }

    @Override
    protected ClientConnectionManager createConnectionManager(SchemeRegistry schemeRegistry, BasicHttpParams httpParams) {
        // Replaces the default connection manager for every client built through these
        // constructors.
        return new KdThreadSafeClientConnManager(httpParams, schemeRegistry);
    }

    @Override
    protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                                   HttpUriRequest uriRequest, String contentType,
                                                   ResponseHandlerInterface responseHandler, Context context) {
        // Each request captures the processor set at creation time, so a later setHeaderProcessor
        // call only affects requests created afterwards.
        // The request runs in a context of its own over the client's shared one (its cookies stay shared): the
        // connection that a request puts in its context is not read by another request running beside it.
        KdAsyncHttpRequest httpRequest = new KdAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, responseHandler);
        httpRequest.setHeaderProcessor(mHeaderProcessor);
        return httpRequest;
    }
}
