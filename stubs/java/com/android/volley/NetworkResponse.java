// Stand-in for the Volley fork's com.android.volley.NetworkResponse (not served): status, body, the
// headers as a map and, as the fork adds, the raw header array (orgHeaders, e.g. every Set-Cookie).
package com.android.volley;

import java.util.Collections;
import java.util.Map;

import org.apache.http.Header;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final Header[] orgHeaders;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, Header[] orgHeaders) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
        this.orgHeaders = orgHeaders;
    }
}
