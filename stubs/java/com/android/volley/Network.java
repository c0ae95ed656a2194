// Stand-in for the Volley fork's com.android.volley.Network (not served): performs a request.
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
