package com.caldevio.core.model;

import java.util.List;

/**
 * The books of a search.
 */
public class SearchResultVO extends BaseVO {
    private List<BookInfoItem> items;

    public List<BookInfoItem> getItems() {
        return items;
    }

    /**
     * One book found.
     */
    public static class BookInfoItem extends BookVO {
    }
}
