package com.caldevio.kada.main.account;

import android.text.TextUtils;

import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.utils.FileUtils;

/**
 * The account as the main tab screen keeps it: the signed-in user's profile of
 * {@link UserService}, the cached avatar, and the age range the story lists are filtered by.
 */
public class AccountManager {

    /** The age range that lists stories of all ages. */
    public static final String ALL_AGES = "所有年龄";

    private static AccountManager sInstance;

    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    /**
     * Removes the cached avatar, so a newly chosen one is not hidden behind the old file.
     */
    public static void clearHeadImageCache() {
        FileUtils.removeFile(UserService.getInstance().getAvatarFile());
    }

    /**
     * The age range of the story lists ("0-3", "4-6", "7-9"), or {@link #ALL_AGES}.
     */
    public String getAgeRange() {
        String age = Settings.getInstance().getStoryAgeType();
        return TextUtils.isEmpty(age) ? ALL_AGES : age;
    }

    /**
     * Keeps the profile on this device for the next start; null keeps the stored one.
     */
    public void save(UserDetail loginInfo) {
        if (loginInfo != null) {
            UserService.getInstance().setUserDetail(loginInfo);
        }
        UserService.getInstance().save();
    }

    public void release() {
        synchronized (AccountManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
