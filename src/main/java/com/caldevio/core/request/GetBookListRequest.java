/*
 * Fetches the book list either by page or by book id, and reads the data payload into a BookInfo
 * list with Gson.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.service.UrlAPI;

import java.util.List;

public class GetBookListRequest extends BaseRequest<List<BookInfo>>{
    public GetBookListRequest(Listener<List<BookInfo>> listener, int pagingNumber, int pagingSize) {
        super(Method.GET, UrlAPI.buildGetBookListUrl(pagingNumber, pagingSize), listener);

    }

    public GetBookListRequest(Listener<List<BookInfo>> listener, int bookId) {
        super(Method.GET, UrlAPI.buildGetBookListUrl(bookId), listener);

    }

    /**
     * A malformed payload throws a JsonParseException rather than returning null, so it is not
     * delivered to the listener as a success.
     */
    @Override
    protected List<BookInfo> parseJson(String body) {
        List<BookInfo> bookInfoList = null;

        try {
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the List<BookInfo> element type, which a plain
            // List.class would lose.
            bookInfoList = gson.fromJson(body, new TypeToken<List<BookInfo>>(){}.getType());
        }catch (Exception e){
            // BaseRequest.parseNetworkResponse catches the rethrown exception and delivers its
            // generic server error.
            throw new JsonParseException("Malformed book list payload", e);
        }
        return bookInfoList;
    }
}
