/*
 * Fetches by GET the medal list with the user's state and parses the JSON array into MedalInfo
 * items.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.MedalInfo;
import java.util.List;
import com.caldevio.core.service.UrlAPI;

/**
 * All medals with the user's state.
 */
public class GetMedalListRequest extends BaseRequest<List<MedalInfo>> {
    public GetMedalListRequest(Listener<List<MedalInfo>> listener) {
        super(Method.GET, UrlAPI.buildGetMedalListUrl(), listener);
    }


    @Override
    protected List<MedalInfo> parseJson(String body) {
        List<MedalInfo> result = null;
        try {
            // Gson errors are caught and dropped, so a body that is not a medal array makes this
            // return null.
            result = new Gson().fromJson(body, new TypeToken<List<MedalInfo>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
