/*
 * Holds one search hit as plain fields read through getters; no member of the class assigns them,
 * so each reads as null or 0 until set from outside.
 */
package com.caldevio.kada.main.model;

/**
 * A story or collection of a search result: category 1 a story, 2 a collection.
 */
public class StoryCollectionSearchInfo extends BaseModel {
    private String name;
    private String coverUrl;
    private String author;
    /**
     * Nothing here checks that minAge stays at or below maxAge.
     */
    private int minAge;
    private int maxAge;
    private int sourceId;
    private int category;

    public int getSourceId() {
        return sourceId;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAuthor() {
        return author;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }
}
