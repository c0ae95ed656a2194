package com.caldevio.core.service;

import android.graphics.Bitmap;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.api.CookieUtil;
import com.caldevio.kada.main.event.EventCenter;

/**
 * The account as the older screens see it: the signed-in user of {@link UserService}, with their
 * events passed on under this class's names.
 */
public class UserInfoService {

    public static class LoginEvent {
    }

    public static class LogoutEvent {
    }

    public static class AvatarChangedEvent {
    }

    /** The avatar file was fetched and can be shown. */
    public static class AvatarSetEvent {
    }

    public static class ProfileChangedEvent {
    }

    private static UserInfoService sInstance;

    public static synchronized UserInfoService getInstance() {
        if (sInstance == null) {
            sInstance = new UserInfoService();
            EventCenter.register(sInstance);
        }
        return sInstance;
    }

    private static UserService user() {
        return UserService.getInstance();
    }

    public boolean isLogin() {
        return user().isLogining();
    }

    public boolean isLoggedIn() {
        return user().isLogining();
    }

    public boolean hasLogin() {
        return user().isLogining();
    }

    /**
     * The session cookie of the signed-in user, or null.
     */
    public String getToken() {
        return ((CookieUtil) ServiceProxyFactory.getProxy().getService("cookie_util")).getUserCookie();
    }

    /**
     * Signing out ends the account; signing in goes through the login screens.
     */
    public void setLoggedIn(boolean loggedIn) {
        if (!loggedIn && user().isLogining()) {
            user().logout();
        }
    }

    /**
     * Forgets the signed-in user's data on this device.
     */
    public void clearUser() {
        ((CookieUtil) ServiceProxyFactory.getProxy().getService("cookie_util")).clearCookie();
        if (user().isLogining()) {
            user().logout();
        }
    }

    public String getBirthday() {
        return user().currentUserBirthday();
    }

    public String getGender() {
        return user().currentUserGender();
    }

    public String getNickname() {
        return user().currentUserNickName();
    }

    public Bitmap getAvatarBitmap() {
        return user().currentUserAvatar();
    }

    public void uploadHeadImage(String path) {
        user().updateAvatar(path);
    }

    /**
     * The user's total reading time, as the server counts it.
     */
    public long getTotalReadingTime() {
        return user().currentUserReadTimes();
    }

    public void onEvent(com.caldevio.kada.main.event.LoginEvent event) {
        EventCenter.fireEvent(new LoginEvent());
    }

    public void onEvent(com.caldevio.kada.main.event.LogoutEvent event) {
        EventCenter.fireEvent(new LogoutEvent());
    }

    public void onEvent(UserService.AvatarChangedEvent event) {
        EventCenter.fireEvent(new AvatarChangedEvent());
    }

    public void onEvent(UserService.AvatarFetchedEvent event) {
        EventCenter.fireEvent(new AvatarSetEvent());
    }

    public void onEvent(UserService.UserInfoChangeEvent event) {
        EventCenter.fireEvent(new ProfileChangedEvent());
    }
}
