/*
 * Searches stories by keyword within a window set by start and rows, and flattens the {type, data}
 * items with SearchBooksRequest.unwrapItems before Gson builds a SearchStoryVO of StoryVO items.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.SearchStoryVO;
import com.caldevio.core.service.UrlAPI;

/**
 * Stories matching a keyword.
 */
public class SearchStoriesRequest extends BaseRequest<SearchStoryVO> {
    /**
     * Uses false for the URL builder's flag; the five-argument constructor lets the caller choose
     * it.
     */
    public SearchStoriesRequest(Listener<SearchStoryVO> listener, String keyword, int start, int rows) {
        super(Method.GET, UrlAPI.buildSearchStoryUrl(keyword, start, rows, false), listener);
    }

    public SearchStoriesRequest(Listener<SearchStoryVO> listener, String keyword, int start, int rows, boolean flag) {
        super(Method.GET, UrlAPI.buildSearchStoryUrl(keyword, start, rows, flag), listener);
    }


    @Override
    protected SearchStoryVO parseJson(String body) {
        SearchStoryVO result = null;
        try {
            // If unwrapping or parsing throws, the error is dropped and null is returned.
            result = new Gson().fromJson(SearchBooksRequest.unwrapItems(body), new TypeToken<SearchStoryVO>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
