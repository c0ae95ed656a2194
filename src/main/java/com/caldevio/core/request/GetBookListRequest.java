package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.service.UrlAPI;

import java.util.List;

/**
 * Fetches BookInfo either by page number and size or by a single book id. Both constructors share
 * the parsing below.
 */
public class GetBookListRequest extends BaseRequest<List<BookInfo>>{
    public GetBookListRequest(Listener<List<BookInfo>> listener, int pagingNumber, int pagingSize) {
        super(Method.GET, UrlAPI.buildGetBookListUrl(pagingNumber, pagingSize), listener);

    }

    public GetBookListRequest(Listener<List<BookInfo>> listener, int bookId) {
        super(Method.GET, UrlAPI.buildGetBookListUrl(bookId), listener);

    }

    /**
     * A malformed payload returns null rather than an error, and Response.success still delivers
     * that null to the listener.
     */
    @Override
    protected List<BookInfo> parseJson(String body) {
        List<BookInfo> bookInfoList = null;

        try {
            Gson gson = new Gson();
            bookInfoList = gson.fromJson(body, new TypeToken<List<BookInfo>>(){}.getType());
        }catch (Exception e){

        }
        return bookInfoList;
    }
}
