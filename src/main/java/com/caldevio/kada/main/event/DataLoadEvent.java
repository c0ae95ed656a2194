package com.caldevio.kada.main.event;

/**
 * Asks a list to load again (reload true) when it shows nothing.
 */
public class DataLoadEvent {
    public final boolean reload;

    public DataLoadEvent(boolean reload) {
        this.reload = reload;
    }
}
