/*
 * Fetches by GET the popular search words for one search type, which goes into the URL, and parses
 * the JSON array into PopularKeywordsVO items.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.PopularKeywordsVO;
import java.util.List;
import com.caldevio.core.service.UrlAPI;

/**
 * The popular search words of a search type.
 */
public class PopularKeywordsRequest extends BaseRequest<List<PopularKeywordsVO>> {
    public PopularKeywordsRequest(Listener<List<PopularKeywordsVO>> listener, int type) {
        super(Method.GET, UrlAPI.buildPopularKeywordsUrl(type), listener);
    }


    @Override
    protected List<PopularKeywordsVO> parseJson(String body) {
        List<PopularKeywordsVO> result = null;
        try {
            // Any Gson failure is caught without logging, and null is returned in its place.
            result = new Gson().fromJson(body, new TypeToken<List<PopularKeywordsVO>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
