/*
 * Fetches one page of popular books by page number and page size, and parses the reply into
 * PopularBookVO items; PopularBooksRequest uses the same URL but parses into PopularBookModel.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.PopularBookVO;
import java.util.List;
import com.caldevio.core.service.UrlAPI;

/**
 * Popular books, one page at a time.
 */
public class GetPopularBookRequest extends BaseRequest<List<PopularBookVO>> {
    public GetPopularBookRequest(Listener<List<PopularBookVO>> listener, int pagingNumber, int pagingSize) {
        super(Method.GET, UrlAPI.buildGetPopularBookUrl(pagingNumber, pagingSize), listener);
    }


    @Override
    protected List<PopularBookVO> parseJson(String body) {
        List<PopularBookVO> result = null;
        try {
            // Malformed input is swallowed and gives null, so callers have to check the list
            // before they use it.
            result = new Gson().fromJson(body, new TypeToken<List<PopularBookVO>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
