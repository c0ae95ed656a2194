/*
 * Requests a StoryVO list in one of three ways: by source id, by page with a category, or by page
 * alone, each through its own UrlAPI.buildGetList overload. The data payload is read with Gson.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.StoryVO;
import com.caldevio.core.service.UrlAPI;

import java.util.List;

public class GetStoryBookListRequest extends BaseRequest<List<StoryVO>>{
    public GetStoryBookListRequest(Listener<List<StoryVO>> listener, int sourceId) {
        super(Method.GET, UrlAPI.buildGetList(sourceId), listener);

    }

    /**
     * Paging number and size come before the category id in this overload.
     */
    public GetStoryBookListRequest(Listener<List<StoryVO>> listener, int pagingNumber, int pagingSize, int categoryId) {
        super(Method.GET, UrlAPI.buildGetList(pagingNumber, pagingSize, categoryId), listener);

    }

    public GetStoryBookListRequest(Listener<List<StoryVO>> listener, int pagingNumber, int pagingSize) {
        super(Method.GET, UrlAPI.buildGetList(pagingNumber, pagingSize), listener);

    }

    /**
     * Any parse failure is rethrown as an unchecked exception, so it is not delivered as a success.
     */
    @Override
    protected List<StoryVO> parseJson(String body) {
        List<StoryVO> storyVOList = null;

        try {
            Gson gson = new Gson();
            storyVOList = gson.fromJson(body, new TypeToken<List<StoryVO>>(){}.getType());

        }catch (Exception e){
            // BaseRequest.parseNetworkResponse catches this exception and reports its generic
            // server error instead of passing a result to the listener.
            throw new RuntimeException("Unable to parse story list", e);
        }
        return storyVOList;
    }
}
