package com.caldevio.kada.main.event;

/**
 * The limited-free time of a book collection ended.
 */
public class BookLimitFreeEndedEvent {
    public final long collectId;

    public BookLimitFreeEndedEvent(long collectId) {
        this.collectId = collectId;
    }
}
