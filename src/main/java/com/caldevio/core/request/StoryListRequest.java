/*
 * Fetches one page of stories and parses the JSON array into StoryInfo items; the three
 * constructors differ in which URL builder and arguments they use.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.StoryInfo;
import java.util.List;
import com.caldevio.core.service.UrlAPI;

/**
 * Stories of a category and age range, one page at a time.
 */
public class StoryListRequest extends BaseRequest<List<StoryInfo>> {
    /**
     * The URL builder takes the category and age first and then the page number and page size,
     * which is the reverse of this constructor's order.
     */
    public StoryListRequest(Listener<List<StoryInfo>> listener, int pagingNumber, int pagingSize, int categoryId, String age) {
        super(Method.GET, UrlAPI.buildStoryListUrl(categoryId, age, pagingNumber, pagingSize), listener);
    }

    public StoryListRequest(Listener<List<StoryInfo>> listener, int pagingNumber, int pagingSize, String age) {
        // Passes 0 as the category id, so the caller chooses only the age and the paging.
        super(Method.GET, UrlAPI.buildStoryListUrl(0, age, pagingNumber, pagingSize), listener);
    }

    public StoryListRequest(Listener<List<StoryInfo>> listener, int pagingNumber, int pagingSize) {
        // Uses a separate URL builder that takes only the page number and page size.
        super(Method.GET, UrlAPI.buildGetList(pagingNumber, pagingSize), listener);
    }


    @Override
    protected List<StoryInfo> parseJson(String body) {
        List<StoryInfo> result = null;
        try {
            result = new Gson().fromJson(body, new TypeToken<List<StoryInfo>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
