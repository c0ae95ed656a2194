/*
 * Fetches the user auth token. The useful result is the session cookie, which is stored in
 * AuthService, while the listener receives null.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.android.volley.NetworkResponse;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.UrlAPI;

public class GetUserAuthTokenRequest extends BaseRequest<Void> {
    private final String clientSecretText;

    public GetUserAuthTokenRequest(String clientSecretText, Listener<Void> listener) {
        super(Method.GET, UrlAPI.buildGetUserAuthTokenUrl(clientSecretText), listener);
        this.clientSecretText = clientSecretText;
        setShouldCache(false);
    }

    @Override
    protected Void parseJson(String body) {
        return null;
    }
    @Override
    protected String parseCookieFromResponse(final NetworkResponse response, boolean isFinished) {
        // Passes true so that cookies are actually extracted, which the base version skips for
        // false; BaseRequest calls this method only on code 200.
        String catchData = super.parseCookieFromResponse(response, true);
        // An empty result leaves any cookie stored earlier in place.
        if (catchData != null && catchData.length() > 0) {
            AuthService.getInstance().setCookieFromResponse(catchData);
        }
        return catchData;
    }
}
