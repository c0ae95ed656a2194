// Stand-in for the Volley fork's com.android.volley.toolbox.BasicNetwork (not served): runs a request
// on an HttpStack, retries timeouts as the request's RetryPolicy allows and turns non-2xx answers
// into errors.
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

public class BasicNetwork implements Network {
    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            try {
                HttpResponse httpResponse = mHttpStack.performRequest(request);
                int status = httpResponse.getStatusLine().getStatusCode();
                Header[] headers = httpResponse.getAllHeaders();
                Map<String, String> headerMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (Header header : headers) {
                    headerMap.put(header.getName(), header.getValue());
                }
                byte[] data = httpResponse.getEntity() != null
                        ? EntityUtils.toByteArray(httpResponse.getEntity()) : new byte[0];
                NetworkResponse response = new NetworkResponse(status, data, headerMap, headers);
                // Volley hands 401 and 403 to the retry policy first; here they fail at once.
                if (status == 401 || status == 403) {
                    throw new AuthFailureError(response);
                }
                // On 304 Volley returns the cached entry's data; this stub sends no cache headers
                // and treats 304 as an error.
                if (status < 200 || status > 299) {
                    throw new VolleyError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new VolleyError(e));
            } catch (ConnectTimeoutException e) {
                request.getRetryPolicy().retry(new VolleyError(e));
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
    }
}
