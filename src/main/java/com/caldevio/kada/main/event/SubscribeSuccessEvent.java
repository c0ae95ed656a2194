/*
 * Carries the id of a newly subscribed collection; the final field never changes after
 * construction.
 */
package com.caldevio.kada.main.event;

/**
 * A collection was subscribed.
 */
public class SubscribeSuccessEvent {
    public final long collectId;

    public SubscribeSuccessEvent(long collectId) {
        this.collectId = collectId;
    }
}
