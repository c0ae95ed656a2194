package com.caldevio.kada.main.event;

/**
 * An order was made or paid.
 */
public class OrderChangedEvent {
}
