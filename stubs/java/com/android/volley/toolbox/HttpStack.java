// Stand-in for the Volley fork's com.android.volley.toolbox.HttpStack (not served): sends one HTTP
// request.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface HttpStack {
    HttpResponse performRequest(Request<?> request) throws IOException, AuthFailureError;
}
