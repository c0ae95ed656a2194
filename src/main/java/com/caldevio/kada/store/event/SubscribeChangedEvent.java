package com.caldevio.kada.store.event;

/**
 * A subscription changed.
 */
public class SubscribeChangedEvent {
}
