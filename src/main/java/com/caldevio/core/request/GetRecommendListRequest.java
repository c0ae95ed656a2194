package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.model.RecommendVO;
import java.util.List;

/**
 * The recommended items of a kind (1 books, 2 stories); the older screens' name of
 * {@link RecommendListRequest}, books when no kind is given.
 */
public class GetRecommendListRequest extends RecommendListRequest {
    public GetRecommendListRequest(Listener<List<RecommendVO>> listener) {
        super(listener, 1);
    }

    public GetRecommendListRequest(Listener<List<RecommendVO>> listener, int kind) {
        super(listener, kind);
    }
}
