package com.caldevio.kada.main.event;

/**
 * An EventListener that only handles events (public onEvent* methods), bound with
 * EventCenter.with or EventCenter.bind.
 */
public abstract class EventSubscriber extends EventListener {
}
