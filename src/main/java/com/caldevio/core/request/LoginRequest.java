package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.service.UrlAPI;

import java.util.Collections;
import java.util.Map;

/**
 * Logs in with phone number and password. The password goes in the POST body, not in the URL.
 */
public class LoginRequest extends BaseRequest<String> {
    private final String password;

    public LoginRequest(Listener<String> listener, String loginName, String password) {
        super(Method.POST, UrlAPI.buildLoginUrl(loginName, null), listener);
        this.password = password;
    }

    @Override
    protected Map<String, String> getParams() {
        return Collections.singletonMap("password", password);
    }


    @Override
    protected String parseJson(String body) {
        return body;
    }
}
