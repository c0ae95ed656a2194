package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.service.UrlAPI;

/**
 * Logs in with phone number and password.
 */
public class LoginRequest extends BaseRequest<String> {
    public LoginRequest(Listener<String> listener, String loginName, String password) {
        super(Method.GET, UrlAPI.buildLoginUrl(loginName, password), listener);
    }


    @Override
    protected String parseJson(String body) {
        return body;
    }
}
