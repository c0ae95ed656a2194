package com.caldevio.kada.main.event;

/**
 * EventCenter under the name some screens use: EventBus.post, register, subscribe and with are
 * EventCenter's.
 */
public class EventBus extends EventCenter {

    private EventBus() {
    }
}
