// Stand-in for the Volley fork's com.android.volley.toolbox.HttpClientStack (not served): an
// HttpStack over an Apache HttpClient.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientStack implements HttpStack {
    private final HttpClient mClient;

    public HttpClientStack(HttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request) throws IOException, AuthFailureError {
        String url = request.getUrl();
        HttpUriRequest httpRequest;
        switch (request.getMethod()) {
            case Request.Method.POST:
                httpRequest = withBody(new HttpPost(url), request);
                break;
            case Request.Method.PUT:
                httpRequest = withBody(new HttpPut(url), request);
                break;
            case Request.Method.DELETE:
                httpRequest = new HttpDelete(url);
                break;
            // Other methods, such as HEAD or PATCH, go out as GET here; Volley builds those and
            // throws IllegalStateException for unknown ones.
            default:
                httpRequest = new HttpGet(url);
                break;
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            httpRequest.setHeader(header.getKey(), header.getValue());
        }
        // Volley uses a fixed 5000 ms connect timeout; only the read timeout follows the request.
        HttpConnectionParams.setConnectionTimeout(httpRequest.getParams(), request.getTimeoutMs());
        HttpConnectionParams.setSoTimeout(httpRequest.getParams(), request.getTimeoutMs());
        return mClient.execute(httpRequest);
    }

    private static HttpUriRequest withBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request)
            throws AuthFailureError {
        byte[] body = request.getBody();
        if (body != null) {
            httpRequest.addHeader("Content-Type", request.getBodyContentType());
            httpRequest.setEntity(new ByteArrayEntity(body));
        }
        return httpRequest;
    }
}
