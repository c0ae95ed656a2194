package com.caldevio.core.service;

import android.text.TextUtils;

import com.caldevio.kada.main.event.EventCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * The account for the older home screens: the signed-in user of {@link UserService}, with their
 * changes passed on under this class's event names.
 */
public class AccountService {

    public static class LoginEvent {
    }

    public static class LogoutEvent {
    }

    /** The avatar was uploaded. */
    public static class AvatarChangedEvent {
    }

    /** The avatar file was fetched. */
    public static class AvatarUpdatedEvent {
    }

    public static class NicknameChangedEvent {
        private final String nickname;

        NicknameChangedEvent(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class GenderChangedEvent {
        private final String gender;

        GenderChangedEvent(String gender) {
            this.gender = gender;
        }

        public String getGender() {
            return gender;
        }
    }

    public static class BirthdayChangedEvent {
        private final String birthday;

        BirthdayChangedEvent(String birthday) {
            this.birthday = birthday;
        }

        public String getBirthday() {
            return birthday;
        }
    }

    private static AccountService sInstance;

    private String lastNickname;
    private String lastGender;
    private String lastBirthday;

    public static synchronized AccountService getInstance() {
        if (sInstance == null) {
            sInstance = new AccountService();
        }
        return sInstance;
    }

    /**
     * Drops the instance; the next getInstance makes a new one.
     */
    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.recycle();
            sInstance = null;
        }
    }

    private static UserService user() {
        return UserService.getInstance();
    }

    /**
     * Takes the user's profile as it is now, so later changes can be told.
     */
    public void preInitialize() {
        lastNickname = user().currentUserNickName();
        lastGender = user().currentUserGender();
        lastBirthday = user().currentUserBirthday();
    }

    /**
     * Starts passing the user's events on.
     */
    public void initialize() {
        EventCenter.register(this);
    }

    public void recycle() {
        EventCenter.unregister(this);
    }

    public boolean isLoggedIn() {
        return user().isLogining();
    }

    /** The avatar chosen last, not yet uploaded. */
    public String getAvatarPath() {
        return user().getAvatarFileNew();
    }

    /** The avatar as the server has it. */
    public String getCachedAvatarPath() {
        return user().getAvatarFile();
    }

    public String getNickname() {
        return user().currentUserNickName();
    }

    public void setNickname(String nickname) {
        Map<String, String> contents = new HashMap<>();
        contents.put("nick", nickname);
        user().updateUserInfo(contents, null);
    }

    public String getGender() {
        return user().currentUserGender();
    }

    public String getBirthday() {
        return user().currentUserBirthday();
    }

    public long getTotalListenTime() {
        return user().currentUserListenTimes();
    }

    public void uploadAvatar(String path) {
        user().updateAvatar(path);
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
        EventCenter.fireEvent(new AvatarUpdatedEvent());
    }

    /**
     * A reloaded profile is compared with the last one; each changed field is announced.
     */
    public void onEvent(UserService.UserInfoChangeEvent event) {
        String nickname = user().currentUserNickName();
        String gender = user().currentUserGender();
        String birthday = user().currentUserBirthday();
        if (!TextUtils.equals(nickname, lastNickname)) {
            lastNickname = nickname;
            EventCenter.fireEvent(new NicknameChangedEvent(nickname));
        }
        if (!TextUtils.equals(gender, lastGender)) {
            lastGender = gender;
            EventCenter.fireEvent(new GenderChangedEvent(gender));
        }
        if (!TextUtils.equals(birthday, lastBirthday)) {
            lastBirthday = birthday;
            EventCenter.fireEvent(new BirthdayChangedEvent(birthday));
        }
    }
}
