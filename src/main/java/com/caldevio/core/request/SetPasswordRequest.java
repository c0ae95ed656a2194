package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.service.UrlAPI;

/**
 * Sets a new password for the phone number.
 */
public class SetPasswordRequest extends BaseRequest<String> {
    public SetPasswordRequest(Listener<String> listener, String phoneNumber, String password, String clientParam) {
        super(Method.GET, UrlAPI.buildResetPasswordUrl(phoneNumber, password, clientParam), listener);
    }


    @Override
    protected String parseJson(String body) {
        return body;
    }
}
