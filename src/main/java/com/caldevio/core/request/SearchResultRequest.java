package com.caldevio.core.request;

import com.android.volley.Listener;
import com.caldevio.core.model.SearchResultVO;

/**
 * Books matching a keyword; the older screens' name of {@link SearchBooksRequest}.
 */
public class SearchResultRequest extends SearchBooksRequest {
    public SearchResultRequest(Listener<SearchResultVO> listener, String keyword, int start, int rows) {
        super(listener, keyword, start, rows);
    }
}
