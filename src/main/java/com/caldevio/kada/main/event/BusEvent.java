package com.caldevio.kada.main.event;

/**
 * The network connection changed: connected or not.
 */
public class BusEvent {
    public final boolean connected;

    public BusEvent(boolean connected) {
        this.connected = connected;
    }
}
