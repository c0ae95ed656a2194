/*
 * Posts the device's push client id, carried in the URL, to the server; the reply body is ignored,
 * since parseJson gives null.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.service.UrlAPI;

/**
 * Registers the push client id of this device.
 */
public class CommitGetuiTokenRequest extends BaseRequest<Void> {
    public CommitGetuiTokenRequest(Listener<Void> listener, String clientId) {
        super(Method.POST, UrlAPI.buildAddDeviceInfoUrl(clientId), listener);
    }


    @Override
    protected Void parseJson(String body) {
        return null;
    }
}
