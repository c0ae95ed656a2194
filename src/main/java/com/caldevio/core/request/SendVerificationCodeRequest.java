package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.service.UrlAPI;

/**
 * Sends a verification code by SMS for an intent (register, bindPhone).
 */
public class SendVerificationCodeRequest extends BaseRequest<String> {
    public SendVerificationCodeRequest(Listener<String> listener, String phoneNumber, String intent) {
        super(Method.GET, UrlAPI.buildSendVerifyCodeUrl(phoneNumber, intent), listener);
    }


    @Override
    protected String parseJson(String body) {
        return body;
    }
}
