/*
 * Fetches by GET the recommended items of one kind, which is passed into the URL, and parses the
 * JSON array into RecommendVO items; GetRecommendListRequest extends this class and uses kind 1
 * when no kind is given.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.RecommendVO;
import java.util.List;
import com.caldevio.core.service.UrlAPI;

/**
 * The recommended items of a kind (1 books, 2 stories).
 */
public class RecommendListRequest extends BaseRequest<List<RecommendVO>> {
    public RecommendListRequest(Listener<List<RecommendVO>> listener, int kind) {
        super(Method.GET, UrlAPI.buildGetRecommendListUrl(kind), listener);
    }


    @Override
    protected List<RecommendVO> parseJson(String body) {
        List<RecommendVO> result = null;
        try {
            // Errors from Gson are dropped and null is returned.
            result = new Gson().fromJson(body, new TypeToken<List<RecommendVO>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
