// Stand-in for the Volley fork's com.android.volley.Listener (not served): one callback object for a
// request's result and its error; subclasses override the calls they need.
package com.android.volley;

import com.android.volley.error.VolleyError;

public abstract class Listener<T> {
    /** Called on the main thread with the parsed result. */
    public void onResponse(T response) {
    }

    /** Called on the main thread when the request failed. */
    public void onErrorResponse(VolleyError error) {
    }
}
