/*
 * Fetches one page of the ranking by page number and page size, and parses the JSON array into
 * RankVO entries, each read for its name.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.RankVO;
import java.util.List;
import com.caldevio.core.service.UrlAPI;

/**
 * The ranking lists, one page at a time.
 */
public class RankListRequest extends BaseRequest<List<RankVO>> {
    public RankListRequest(Listener<List<RankVO>> listener, int pagingNumber, int pagingSize) {
        super(Method.GET, UrlAPI.buildGetRankListUrl(pagingNumber, pagingSize), listener);
    }


    @Override
    protected List<RankVO> parseJson(String body) {
        List<RankVO> result = null;
        try {
            // A parse failure is caught silently, so this returns null instead of throwing.
            result = new Gson().fromJson(body, new TypeToken<List<RankVO>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
