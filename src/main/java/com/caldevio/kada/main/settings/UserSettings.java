package com.caldevio.kada.main.settings;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.Constants;
import com.caldevio.kada.main.utils.PrefsManager;

/**
 * Settings of the signed-in user (or of the guest), kept in the "pres_manager" preferences under
 * the Constants keys, prefixed with the user id.
 */
public class UserSettings {

    private static final String KEY_PREFIX = "user_settings_";

    /**
     * Posted when the ids of the subscribed collections change; type 1 is books, 2 stories.
     */
    public static class SubscribedCollectionIdChangedEvent {
        public int type;
    }

    /**
     * Posted when the book page starts showing the talent plan.
     */
    public static class TalentPlanShowPositionChangeEvent {
    }

    private static UserSettings sInstance;

    private String mUserKey;

    public static synchronized UserSettings getInstance() {
        if (sInstance == null) {
            sInstance = new UserSettings();
            sInstance.resetUserSetting();
        }
        return sInstance;
    }

    /**
     * Switches to the settings of the user now signed in.
     */
    public synchronized void resetUserSetting() {
        String userId = UserService.getInstance().getCurrentUserId();
        mUserKey = KEY_PREFIX + (userId == null ? "" : userId) + "_";
    }

    private PrefsManager prefs() {
        return (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
    }

    /**
     * The age group the book list is filtered by; 0 lists all ages.
     */
    public int getSelectedAge() {
        return prefs().getInt(mUserKey + Constants.KEY_BOOK_AGE_TYPE, 0);
    }

    public void setSelectedAge(int age) {
        prefs().putInt(mUserKey + Constants.KEY_BOOK_AGE_TYPE, age);
    }

    /**
     * Whether the book page's talent-plan position was decided for this user.
     */
    public boolean isInitIsBookFragmentShowTalentPlan() {
        return prefs().getBoolean(mUserKey + Constants.KEY_IS_INIT_BOOK_FRAGMENT_SHOW_TALENTPLAN, false);
    }

    public void setInitIsBookFragmentShowTalentPlan(boolean init) {
        prefs().putBoolean(mUserKey + Constants.KEY_IS_INIT_BOOK_FRAGMENT_SHOW_TALENTPLAN, init);
    }

    public void setBookFragmentShowTalentPlan(boolean show) {
        prefs().putBoolean(mUserKey + Constants.KEY_IS_BOOK_FRAGMENT_SHOW_TALENTPLAN, show);
    }
}
