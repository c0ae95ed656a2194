package com.caldevio.core.service;

import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LogoutEvent;

/**
 * The sign-in state as the main tab screen sees it: the signed-in user of {@link UserService},
 * and an expired login cookie told under this class's event name.
 */
public class LoginService {

    /** The server refused the login cookie; the user has to sign in again. */
    public static class CookieExpiredEvent {
    }

    private static LoginService sInstance;

    public static synchronized LoginService getInstance() {
        if (sInstance == null) {
            sInstance = new LoginService();
            EventCenter.register(sInstance);
        }
        return sInstance;
    }

    public boolean isLogin() {
        return UserService.getInstance().isLogining();
    }

    /**
     * Signs the user out on this device and switches to the guest's data; nothing to do when no
     * one is signed in (an expired cookie has already signed the user out).
     */
    public void logout() {
        if (UserService.getInstance().isLogining()) {
            UserService.getInstance().logout();
            DatabaseManager.getInstance().switchTouristDatabase();
            EventCenter.fireEvent(new LogoutEvent());
        }
    }

    public void onEvent(AuthService.CookieExpiredEvent event) {
        EventCenter.fireEvent(new CookieExpiredEvent());
    }
}
