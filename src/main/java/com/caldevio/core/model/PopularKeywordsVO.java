package com.caldevio.core.model;

/**
 * A popular search keyword.
 */
public class PopularKeywordsVO extends BaseVO {
    private String keyWords;

    public String getKeyWords() {
        return keyWords;
    }
}
