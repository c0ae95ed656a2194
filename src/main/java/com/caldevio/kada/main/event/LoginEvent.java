package com.caldevio.kada.main.event;

/**
 * The user logged in; type is the way of login.
 */
public class LoginEvent {
    private int type;

    public LoginEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
