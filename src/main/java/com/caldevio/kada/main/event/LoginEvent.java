package com.caldevio.kada.main.event;

/**
 * The user logged in; type is what the login was started for (the source the login screen was
 * opened with, such as the simple name of the screen that asked).
 */
public class LoginEvent {
    private String type;

    public LoginEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
