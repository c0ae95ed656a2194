package com.caldevio.kada.main.model;

/**
 * A story or collection of a search result: category 1 a story, 2 a collection.
 */
public class StoryCollectionSearchInfo extends BaseModel {
    private int sourceId;
    private int category;

    public int getSourceId() {
        return sourceId;
    }

    public int getCategory() {
        return category;
    }
}
