/*
 * Holds one page of items parsed from JSON, plus an optional row key. parse replaces the list with
 * Gson output for a list of the given item type, and hasMore reports whether that page had any
 * items.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.logger.LogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PaginationData<T> {

    private List<T> list;

    private String rowKey;

    public PaginationData() {

        list = new ArrayList<>();
    }

    public PaginationData(List<T> list) {
        this.list = list;
    }

    public PaginationData(List<T> list, String rowKey) {
        this.list = list;
        this.rowKey = rowKey;
    }

    /**
     * An empty page is taken to mean the end of the data.
     */
    public boolean hasMore() {
        return list.size() > 0;
    }

    public List<T> getList() {
        return list;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void parse(String rawJsonData, Type itemType) {
        try {
            Gson gson = new Gson();
            list = gson.fromJson(rawJsonData, TypeToken.getParameterized(List.class, itemType).getType());
        } catch (Exception e) {
            // On a parse error the previous list is kept and the error is only logged.
            LogHelper.printStackTrace(e);
        }
    }
}
