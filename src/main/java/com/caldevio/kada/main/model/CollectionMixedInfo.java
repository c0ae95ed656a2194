/*
 * Pairs a collection id with the stories in it. The story list is stored as passed, not copied.
 */
package com.caldevio.kada.main.model;

import java.util.ArrayList;
import java.util.List;

public class CollectionMixedInfo extends BaseModel{


    private int collectId;

    private List<StoryInfo> storyInfos;

    public CollectionMixedInfo(int collectId, List<StoryInfo> storyInfos){
        this.collectId = collectId;
        this.storyInfos = storyInfos;
    }

    public int getCollectId() {
        return collectId;
    }

    public void setCollectId(int collectId) {
        this.collectId = collectId;
    }

    public List<StoryInfo> getStoryInfos() {
        return storyInfos;
    }

    /**
     * The setter takes an ArrayList, while the constructor and getter use List.
     */
    public void setStoryInfos(ArrayList<StoryInfo> storyInfos) {
        this.storyInfos = storyInfos;
    }
}
