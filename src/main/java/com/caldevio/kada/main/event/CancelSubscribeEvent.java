/*
 * Carries the id of a collection whose subscription was cancelled.
 */
package com.caldevio.kada.main.event;

/**
 * A story collection was unsubscribed.
 */
public class CancelSubscribeEvent {
    private long collectId;

    public CancelSubscribeEvent(long collectId) {
        this.collectId = collectId;
    }

    public long getCollectId() {
        return collectId;
    }
}
