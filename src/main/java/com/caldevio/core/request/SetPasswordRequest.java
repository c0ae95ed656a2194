package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.service.UrlAPI;

import java.util.Collections;
import java.util.Map;

/**
 * Sets a new password for the phone number. The password goes in the POST body, not in the URL.
 */
public class SetPasswordRequest extends BaseRequest<String> {
    private final String password;

    public SetPasswordRequest(Listener<String> listener, String phoneNumber, String password, String clientParam) {
        super(Method.POST, UrlAPI.buildResetPasswordUrl(phoneNumber, null, clientParam), listener);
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
