package com.caldevio.kada.main.manager;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserInfoService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.Constants;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.utils.PrefsManager;

/**
 * The account as the older book lists and medal rules ask it: the signed-in user of
 * {@link UserService}, the age group the lists are filtered by, and how often the app was started
 * and the avatar set.
 */
public class AccountManager {

    private static AccountManager sInstance;

    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    /**
     * The age group of the book lists ("0-3", "4-6", "7-9"), or "所有年龄" for all ages.
     */
    public String getAgeGroup() {
        return com.caldevio.kada.main.account.AccountManager.getInstance().getAgeRange();
    }

    public int getStartAppCount() {
        return Settings.getInstance().getRunTimes();
    }

    public int getSetPhotoCount() {
        return ((PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager"))
                .getInt(Constants.KEY_AVATAR_CHANGE_TIMES, 0);
    }

    /**
     * False signs the user out; signing in goes through the login screens.
     */
    public void setLoggedIn(boolean loggedIn) {
        UserInfoService.getInstance().setLoggedIn(loggedIn);
    }

    /**
     * Loads the signed-in user's profile again; the screens hear of it by the profile events.
     */
    public void refresh() {
        if (UserService.getInstance().isLogining()) {
            UserService.getInstance().loadUserDetail(null, true);
        }
    }
}
