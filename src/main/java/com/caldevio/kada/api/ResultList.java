/*
 * Holds a list of items of type T, either empty, handed in by the caller, or decoded from JSON by
 * parseItems.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.logging.LogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ResultList<T> {

    private List<T> items;

    public ResultList() {
        items = new ArrayList<>();
    }

    public ResultList(List<T> items) {
        this.items = items;
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Builds List<itemType> at runtime with TypeToken.getParameterized; on any parse exception it
     * logs and leaves the previous list in place.
     */
    public void parseItems(String itemsJson, Type itemType) {
        try {
            items = new Gson().fromJson(itemsJson, TypeToken.getParameterized(List.class, itemType).getType());
        } catch (Exception e) {
            LogHelper.logException(e);
        }
    }
}
