/*
 * Fetches by GET the list of book categories, which takes no arguments, and parses the JSON array
 * into Category items.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.Category;
import java.util.List;
import com.caldevio.core.service.UrlAPI;

/**
 * The book categories.
 */
public class GetCategoryListRequest extends BaseRequest<List<Category>> {
    public GetCategoryListRequest(Listener<List<Category>> listener) {
        super(Method.GET, UrlAPI.buildGetCategoryListUrl(), listener);
    }


    @Override
    protected List<Category> parseJson(String body) {
        List<Category> result = null;
        try {
            // The anonymous TypeToken keeps the element type, so Gson builds Category objects; on
            // any parse error null is returned.
            result = new Gson().fromJson(body, new TypeToken<List<Category>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }
}
