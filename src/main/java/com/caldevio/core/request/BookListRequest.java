/*
 * Builds a GET for one page of books and turns the JSON array in the reply into a list of
 * BookInfo.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.BookInfo;
import java.util.List;
import com.caldevio.core.service.UrlAPI;

/**
 * Books of a category and age range, one page at a time.
 */
public class BookListRequest extends BaseRequest<List<BookInfo>> {
    /**
     * The URL builder takes its arguments in a different order from this constructor: categoryId,
     * ageRange, then page number and page size.
     */
    public BookListRequest(Listener<List<BookInfo>> listener, int categoryId, int pagingNumber, int pagingSize, String ageRange) {
        super(Method.GET, UrlAPI.buildBookListUrl(categoryId, ageRange, pagingNumber, pagingSize), listener);
    }

    /**
     * Pages through books without a category or age argument, using a different URL builder.
     */
    public BookListRequest(Listener<List<BookInfo>> listener, int pagingNumber, int pagingSize) {
        super(Method.GET, UrlAPI.buildGetBookListUrl(pagingNumber, pagingSize), listener);
    }


    @Override
    protected List<BookInfo> parseJson(String body) {
        List<BookInfo> result = null;
        try {
            // Any parse failure is swallowed, so a malformed body gives null rather than an
            // exception.
            result = new Gson().fromJson(body, new TypeToken<List<BookInfo>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
