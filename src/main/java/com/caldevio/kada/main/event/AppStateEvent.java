package com.caldevio.kada.main.event;

/**
 * The app went to the background (background true) or came back to the foreground.
 */
public class AppStateEvent {
    public final boolean background;

    public AppStateEvent(boolean background) {
        this.background = background;
    }
}
