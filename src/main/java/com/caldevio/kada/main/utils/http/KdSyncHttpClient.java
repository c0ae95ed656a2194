package com.caldevio.kada.main.utils.http;

import android.content.Context;

import com.caldevio.kada.main.utils.http.tsccm.KdThreadSafeClientConnManager;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Blocking counterpart of KdAsyncHttpClient: the request runs on the calling thread, with the same
 * header processor and connection manager.
 */
public class KdSyncHttpClient extends SyncHttpClient {
    private KdHttpRequestHeaderProcessor mHeaderProcessor;

    public KdSyncHttpClient() {
        super();
    }

    public KdSyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
    }

    public void setHeaderProcessor(KdHttpRequestHeaderProcessor headerProcessor) {
        this.mHeaderProcessor = headerProcessor;
    }

    @Override
    protected ClientConnectionManager createConnectionManager(SchemeRegistry schemeRegistry, BasicHttpParams httpParams) {
        return new KdThreadSafeClientConnManager(httpParams, schemeRegistry);
    }

    @Override
    protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                                   HttpUriRequest uriRequest, String contentType,
                                                   ResponseHandlerInterface responseHandler, Context context) {
        // The request runs in a context of its own over the client's shared one (its cookies stay shared): the
        // connection that a request puts in its context is not read by another request running beside it.
        KdAsyncHttpRequest httpRequest = new KdAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, responseHandler);
        httpRequest.setHeaderProcessor(mHeaderProcessor);
        return httpRequest;
    }
}
