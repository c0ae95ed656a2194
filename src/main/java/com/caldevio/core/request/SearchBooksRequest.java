package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.SearchResultVO;
import com.caldevio.core.service.UrlAPI;

/**
 * Books matching a keyword.
 */
public class SearchBooksRequest extends BaseRequest<SearchResultVO> {
    public SearchBooksRequest(Listener<SearchResultVO> listener, String keyword, int start, int rows) {
        super(Method.GET, UrlAPI.buildSearchBookUrl(keyword, start, rows, false), listener);
    }

    public SearchBooksRequest(Listener<SearchResultVO> listener, String keyword, int start, int rows, boolean flag) {
        super(Method.GET, UrlAPI.buildSearchBookUrl(keyword, start, rows, flag), listener);
    }


    @Override
    protected SearchResultVO parseJson(String body) {
        SearchResultVO result = null;
        try {
            result = new Gson().fromJson(body, new TypeToken<SearchResultVO>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
