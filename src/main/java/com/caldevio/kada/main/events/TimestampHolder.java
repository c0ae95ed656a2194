/*
 * Mutable box for one long timestamp; the code gives it no unit and stores whatever it is given.
 */
package com.caldevio.kada.main.events;

public class TimestampHolder {
    private long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
