/*
 * Sends the phone number, intent and code in a GET so the code is checked; a text reply of "true"
 * in any letter case gives true, and any other text gives false.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.service.UrlAPI;

/**
 * Checks the verification code sent for registration.
 */
public class RegisterRequest extends BaseRequest<Boolean> {
    public RegisterRequest(Listener<Boolean> listener, String phoneNumber, String intent, String code) {
        super(Method.GET, UrlAPI.buildCheckVerifyCodeUrl(phoneNumber, intent, code), listener);
    }


    @Override
    protected Boolean parseJson(String body) {
        return Boolean.valueOf(body.trim());
    }
}
