/*
 * Fetches the user sequence, passes the data text to the listener unchanged and stores the reply's
 * session cookie in AuthService.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.android.volley.NetworkResponse;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.UrlAPI;

public class GetUserSequenceRequest extends BaseRequest<String> {
    public GetUserSequenceRequest(String clientSecretText, Listener<String> listener) {
        super(Method.GET, UrlAPI.buildGetUserSequenceUrl(clientSecretText), listener);
        setShouldCache(false);
    }

    @Override
    protected String parseJson(String body) {
        // When data is an object or array, this is its serialized JSON text.
        return body;
    }
    @Override
    protected String parseCookieFromResponse(final NetworkResponse response, boolean isFinished) {
        String catchData = super.parseCookieFromResponse(response, true);
        if (catchData != null && catchData.length() > 0) {
            AuthService.getInstance().setCookieFromResponse(catchData);
        } else {
            // Unlike the auth token request, a reply with no cookie clears the stored one.
            AuthService.getInstance().setCookieFromResponse("");
        }
        return catchData;
    }

}
