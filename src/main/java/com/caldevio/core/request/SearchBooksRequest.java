/*
 * Searches books by keyword within a window set by start and rows, flattens each {type, data} item
 * of the reply to its data, then has Gson build a SearchResultVO; SearchStoriesRequest shares the
 * same flattening.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.SearchResultVO;
import com.caldevio.core.service.UrlAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books matching a keyword.
 */
public class SearchBooksRequest extends BaseRequest<SearchResultVO> {
    /**
     * Passes false as the URL builder's last flag.
     */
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
            // A reply that is not a JSON object, or any Gson error, ends here and gives null.
            result = new Gson().fromJson(unwrapItems(body), new TypeToken<SearchResultVO>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The found items come as {type, data}; this gives the body with each item replaced by its data.
     */
    static String unwrapItems(String body) throws JSONException {
        // For example, {"items":[{"type":1,"data":{"id":5}},{"id":6}]} becomes
        // {"items":[{"id":5},{"id":6}]}, and items without data stay as they are.
        JSONObject jo = new JSONObject(body);
        JSONArray items = jo.optJSONArray("items");
        // A missing or non-array items field leaves the body as it was, only serialised again; an
        // element that is not an object throws JSONException.
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).has("data")) {
                items.put(i, items.getJSONObject(i).getJSONObject("data"));
            }
        }
        return jo.toString();
    }
}
