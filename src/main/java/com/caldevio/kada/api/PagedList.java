package com.caldevio.kada.api;

import java.util.List;

/**
 * One page of a list result; getItems is the page's items.
 */
public class PagedList<T> extends PaginationData<T> {

    public PagedList() {
    }

    public PagedList(List<T> list) {
        super(list);
    }

    public List<T> getItems() {
        return getList();
    }
}
