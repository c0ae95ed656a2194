/*
 * Requests the same popular-book page URL as GetPopularBookRequest, but maps each JSON element
 * onto PopularBookModel instead of PopularBookVO.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.main.model.PopularBookModel;
import java.util.List;
import com.caldevio.core.service.UrlAPI;

/**
 * Popular books, one page at a time.
 */
public class PopularBooksRequest extends BaseRequest<List<PopularBookModel>> {
    /**
     * pagingNumber and pagingSize go to the URL builder in the same order as they are passed here.
     */
    public PopularBooksRequest(Listener<List<PopularBookModel>> listener, int pagingNumber, int pagingSize) {
        super(Method.GET, UrlAPI.buildGetPopularBookUrl(pagingNumber, pagingSize), listener);
    }


    @Override
    protected List<PopularBookModel> parseJson(String body) {
        List<PopularBookModel> result = null;
        try {
            result = new Gson().fromJson(body, new TypeToken<List<PopularBookModel>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
