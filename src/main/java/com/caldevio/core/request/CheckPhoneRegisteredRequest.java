/*
 * Asks by GET whether the phone number is taken, reading the body as plain text: "true" in any
 * letter case gives true, and anything else gives false.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.service.UrlAPI;

/**
 * Whether an account already uses the phone number.
 */
public class CheckPhoneRegisteredRequest extends BaseRequest<Boolean> {
    public CheckPhoneRegisteredRequest(Listener<Boolean> listener, String phoneNumber) {
        super(Method.GET, UrlAPI.buildLoginNameExistsUrl(phoneNumber), listener);
    }


    @Override
    protected Boolean parseJson(String body) {
        return Boolean.valueOf(body.trim());
    }
}
