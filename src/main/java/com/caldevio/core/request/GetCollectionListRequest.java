package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.model.StoryVO;
import java.util.List;

/**
 * Story collections by their ids (comma separated); the older screens' name of {@link CollectionRequest}.
 */
public class GetCollectionListRequest extends CollectionRequest {
    public GetCollectionListRequest(String collectIds, Listener<List<StoryVO.Collection>> listener) {
        super(collectIds, listener);
    }
}
