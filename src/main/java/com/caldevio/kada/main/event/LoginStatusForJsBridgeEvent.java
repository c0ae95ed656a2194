package com.caldevio.kada.main.event;

/**
 * The login state to tell the web page: 1 logged in, 0 not.
 */
public class LoginStatusForJsBridgeEvent {
    public final int loginStatus;

    public LoginStatusForJsBridgeEvent(int loginStatus) {
        this.loginStatus = loginStatus;
    }
}
