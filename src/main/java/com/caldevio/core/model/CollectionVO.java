package com.caldevio.core.model;

import java.util.List;

/**
 * A story collection with its stories, of the older API.
 */
public class CollectionVO extends BaseVO {
    private int collectId;
    private int count;
    private List<StoryVO.Story> items;

    public int getCollectId() {
        return collectId;
    }

    public int getCount() {
        return count;
    }

    public List<StoryVO.Story> getItems() {
        return items;
    }
}
