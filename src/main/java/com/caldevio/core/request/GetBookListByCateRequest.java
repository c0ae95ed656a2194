package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.service.UrlAPI;

import java.util.List;

public class GetBookListByCateRequest extends BaseRequest<List<BookInfo>>{
    public GetBookListByCateRequest(Listener<List<BookInfo>> listener, int categoryId, int pagingNumber, int pagingSize) {
        super(Method.GET, UrlAPI.buildGetBookListByCategoryUrl(categoryId, pagingNumber, pagingSize), listener);

    }

    /**
     * The "data" payload is read as a BookInfo list. A Gson failure throws a JsonParseException, so
     * it is not delivered to the listener as a success.
     */
    @Override
    protected List<BookInfo> parseJson(String body) {
        List<BookInfo> bookInfoList = null;

        try {
            Gson gson = new Gson();
            bookInfoList = gson.fromJson(body, new TypeToken<List<BookInfo>>(){}.getType());
        }catch (Exception e){
            throw new JsonParseException("Malformed book list payload", e);
        }
        return bookInfoList;
    }
}
