package com.caldevio.kada.main.event;

/**
 * The user logged out; forced when the server ended the session.
 */
public class LogoutEvent {
    public final boolean forced;

    public LogoutEvent() {
        this(false);
    }

    public LogoutEvent(boolean forced) {
        this.forced = forced;
    }
}
