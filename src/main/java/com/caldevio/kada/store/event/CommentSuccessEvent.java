package com.caldevio.kada.store.event;

/**
 * A comment on an order was posted.
 */
public class CommentSuccessEvent {
}
