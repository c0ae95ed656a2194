// Stand-in for the Volley fork's com.android.volley.error.VolleyError (not served): an error with an
// optional code (the server's or the HTTP status) and the network response that caused it.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;
    private int code;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(String message, int code) {
        super(message);
        networkResponse = null;
        this.code = code;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
        code = response.statusCode;
    }

    public int getCode() {
        return code;
    }
}
