package com.caldevio.kada.main.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's subscribed stories: the paid ones, then the free ones.
 */
public class SubscribeStoryInfo extends BaseModel {
    private List<StoryListItem> subscribeList;

    public SubscribeStoryInfo(List<StoryListItem> subscribeList) {
        this.subscribeList = subscribeList;
    }

    /**
     * The paid subscriptions first, then the free ones.
     */
    public SubscribeStoryInfo(List<StoryListItem> chargeList, List<StoryListItem> freeList) {
        this.subscribeList = new ArrayList<>(chargeList);
        this.subscribeList.addAll(freeList);
    }

    public List<StoryListItem> getSubscribeList() {
        return subscribeList;
    }
}
