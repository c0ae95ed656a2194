// Stand-in for the Volley fork's com.android.volley.error.AuthFailureError (not served): the server
// refused the credentials (HTTP 401/403), or a request could not build its auth headers.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
