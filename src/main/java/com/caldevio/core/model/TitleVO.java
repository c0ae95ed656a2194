package com.caldevio.core.model;

/**
 * A section title of the search result list: 1 books, 2 stories.
 */
public class TitleVO extends BaseVO {
    private int type;

    public TitleVO(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
