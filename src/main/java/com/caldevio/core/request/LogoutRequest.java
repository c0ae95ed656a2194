/*
 * Logs out with a GET whose URL carries the session token; the reply body is not read, so
 * parseJson gives null.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.service.UrlAPI;

/**
 * Logs the user out.
 */
public class LogoutRequest extends BaseRequest<Void> {
    public LogoutRequest(Listener<Void> listener, String token) {
        super(Method.GET, UrlAPI.buildLogoutUrl(token), listener);
    }


    @Override
    protected Void parseJson(String body) {
        return null;
    }
}
