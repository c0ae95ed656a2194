package com.caldevio.kada.main.event;

/**
 * The subscription of a book collection changed: status 1 subscribed, 0 not, 3 unsubscribed.
 */
public class BookSubscribeStatusEvent {
    private long collectId;
    private int status;

    public BookSubscribeStatusEvent() {
    }

    public BookSubscribeStatusEvent(long collectId, int status) {
        this.collectId = collectId;
        this.status = status;
    }

    public long getCollectId() {
        return collectId;
    }

    public int getStatus() {
        return status;
    }
}
