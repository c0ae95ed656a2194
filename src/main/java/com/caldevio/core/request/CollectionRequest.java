/*
 * Fetches by GET the story collections whose ids are given as one comma-separated string, and
 * parses the JSON array into StoryVO.Collection items; GetCollectionListRequest builds this same
 * request.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.StoryVO;
import java.util.List;
import com.caldevio.core.service.UrlAPI;

/**
 * Story collections by their ids (comma separated).
 */
public class CollectionRequest extends BaseRequest<List<StoryVO.Collection>> {
    public CollectionRequest(String collectIds, Listener<List<StoryVO.Collection>> listener) {
        super(Method.GET, UrlAPI.buildGetCollectionListUrl(collectIds), listener);
    }


    @Override
    protected List<StoryVO.Collection> parseJson(String body) {
        List<StoryVO.Collection> result = null;
        try {
            // A body that is not a matching array makes Gson throw; the error is dropped and null
            // is returned.
            result = new Gson().fromJson(body, new TypeToken<List<StoryVO.Collection>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
