/*
 * Reports a gained medal with a POST whose URL carries the medal id and the extra text; the reply
 * body is ignored, so parseJson gives null.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.service.UrlAPI;

/**
 * Reports a medal the user has gained.
 */
public class PostHonorRequest extends BaseRequest<Void> {
    public PostHonorRequest(Listener<Void> listener, int medalId, String extra) {
        super(Method.POST, UrlAPI.buildPostHonorUrl(medalId, extra), listener);
    }


    @Override
    protected Void parseJson(String body) {
        return null;
    }
}
