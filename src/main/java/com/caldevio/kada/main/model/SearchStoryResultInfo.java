/*
 * Holds one story search hit as Gson fills it: a name, an author, a cover, a type and an age
 * range, all read-only after parsing.
 */
package com.caldevio.kada.main.model;

/**
 * A story of a search result: type 2 is a collection.
 */
public class SearchStoryResultInfo extends BaseModel {
    private String name;
    private String author;
    private String coverUrl;
    private int type;
    /**
     * Both bounds are 0 when the JSON lacks them, which gives a 0 to 0 range.
     */
    private int minAge;
    private int maxAge;

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getType() {
        return type;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }
}
