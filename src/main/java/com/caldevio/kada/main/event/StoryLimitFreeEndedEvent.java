package com.caldevio.kada.main.event;

/**
 * The limited-free time of a story collection ended.
 */
public class StoryLimitFreeEndedEvent {
    private long storyCollectionId;

    public StoryLimitFreeEndedEvent(long storyCollectionId) {
        this.storyCollectionId = storyCollectionId;
    }

    public long getStoryCollectionId() {
        return storyCollectionId;
    }
}
