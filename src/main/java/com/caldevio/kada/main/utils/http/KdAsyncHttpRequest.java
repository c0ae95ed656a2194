/*
 * Adds per-request headers to a loopj request at the moment the library prepares it for sending.
 * The owning client builds the request, hands it a header processor, and the library later calls
 * onPreProcessRequest, which asks the processor for a header map and writes it onto the outgoing
 * request. Without a processor the request goes out with only the headers it was built with.
 */
package com.caldevio.kada.main.utils.http;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Request that asks its header processor for the per-request headers (cookie, signature) just
 * before it is first sent, so they are built from the request as it goes out.
 */
public class KdAsyncHttpRequest extends AsyncHttpRequest {
    /**
     * Kept so the processor's headers land on the same request object that the base class sends.
     */
    private final HttpUriRequest mUriRequest;
    private KdHttpRequestHeaderProcessor mHeaderProcessor;

    public KdAsyncHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request, ResponseHandlerInterface responseHandler) {
        super(client, context, request, responseHandler);
        mUriRequest = request;
    }

    public void setHeaderProcessor(KdHttpRequestHeaderProcessor headerProcessor) {
        mHeaderProcessor = headerProcessor;
    }

    @Override
    public void onPreProcessRequest(AsyncHttpRequest request) {
        super.onPreProcessRequest(request);
        if (mHeaderProcessor == null) {
            return;
        }
        // The processor gets both this wrapper and the raw request, so it can build values such as
        // a signature from the final url and entity.
        Map<String, String> headers = mHeaderProcessor.getHttpRequestHeader(this, mUriRequest);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Entries with a null name or value are skipped; setHeader replaces an existing
                // header of that name rather than adding a second one.
                if (header.getKey() != null && header.getValue() != null) {
                    mUriRequest.setHeader(header.getKey(), header.getValue());
                }
            }
        }
    }
}
