package com.caldevio.kada.main.model;

import java.util.List;

/**
 * A capability dimension of the child's reading, with its levels.
 */
public class CapabilityModelInfo extends BaseModel {
    private int dimensionId;
    private List<GeniusModelInfo> genius;
    private int bookCount;
    private int storyCount;
    private List<String> labels;

    public int getDimensionId() {
        return dimensionId;
    }

    public List<GeniusModelInfo> getGenius() {
        return genius;
    }

    public int getBookCount() {
        return bookCount;
    }

    public int getStoryCount() {
        return storyCount;
    }

    /**
     * The dimension's abilities the child's reading shows.
     */
    public List<String> getLabels() {
        return labels;
    }
}
