package com.caldevio.kada.main.settings;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.Constants;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PrefsManager;

/**
 * The user's reading settings and run counters, kept in the "pres_manager" preferences.
 */
public class Settings {

    private static final String KEY_RUN_TIMES = Constants.KEY_RUN_TIMES;
    private static final String KEY_VER_NAME = Constants.KEY_VER_NAME;
    private static final String KEY_BOOK_CONTINUE_PLAY = "settings_book_continue_play";
    private static final String KEY_SHOW_QUESTION = Constants.KEY_IS_SHOW_QUESTION;
    private static final String KEY_TRANSLATION = Constants.KEY_IS_TRANSLATION;
    private static final String KEY_SOUND_ENABLE = Constants.KEY_IS_SOUND_ENABLE;
    private static final String KEY_FLIP_BY_USER = Constants.KEY_IS_FLIP_BY_USER;
    private static final String KEY_STORY_AGE_TYPE = Constants.KEY_STORY_AGE_TYPE;

    private static Settings sInstance;

    /**
     * Whether the book player locks the screen orientation; for this run only.
     */
    public boolean needLockScreenWhenBookPlay = false;

    /**
     * Version name of the app at the previous run ("" on the first run).
     */
    private final String mLastVerName;

    private Settings() {
        PrefsManager prefs = prefs();
        mLastVerName = prefs.getString(KEY_VER_NAME, "");
        prefs.putString(KEY_VER_NAME, AppUtils.getVersionName());
    }

    public static synchronized Settings getInstance() {
        if (sInstance == null) {
            sInstance = new Settings();
        }
        return sInstance;
    }

    private static PrefsManager prefs() {
        return (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
    }

    /**
     * Starts of the app counted so far.
     */
    public int getRunTimes() {
        return prefs().getInt(KEY_RUN_TIMES, 0);
    }

    /**
     * Counts one more start of the app.
     */
    public void addRunTimes() {
        PrefsManager prefs = prefs();
        prefs.putInt(KEY_RUN_TIMES, prefs.getInt(KEY_RUN_TIMES, 0) + 1);
    }

    /**
     * The app version of the previous run, so that an upgrade can be told.
     */
    public String getVerName() {
        return mLastVerName;
    }

    public boolean isBookContinuePlay() {
        return prefs().getBoolean(KEY_BOOK_CONTINUE_PLAY, false);
    }

    public void setBookContinuePlay(boolean continuePlay) {
        prefs().putBoolean(KEY_BOOK_CONTINUE_PLAY, continuePlay);
    }

    public boolean isShowQuestion() {
        return prefs().getBoolean(KEY_SHOW_QUESTION, true);
    }

    public void setShowQuestion(boolean showQuestion) {
        prefs().putBoolean(KEY_SHOW_QUESTION, showQuestion);
    }

    public boolean isTranslation() {
        return prefs().getBoolean(KEY_TRANSLATION, false);
    }

    public void setTranslation(boolean translation) {
        prefs().putBoolean(KEY_TRANSLATION, translation);
    }

    public boolean isSoundEnable() {
        return prefs().getBoolean(KEY_SOUND_ENABLE, true);
    }

    public void setSoundEnable(boolean soundEnable) {
        prefs().putBoolean(KEY_SOUND_ENABLE, soundEnable);
    }

    /**
     * Whether pages are turned by the reader (else they turn when their sound ends).
     */
    public boolean isFlipByUser() {
        return prefs().getBoolean(KEY_FLIP_BY_USER, false);
    }

    public void setFlipByUser(boolean flipByUser) {
        prefs().putBoolean(KEY_FLIP_BY_USER, flipByUser);
    }

    /**
     * The age range stories are listed for ("0-3", "4-6", "7-9"); "" lists all ages.
     */
    public String getStoryAgeType() {
        return prefs().getString(KEY_STORY_AGE_TYPE, "");
    }
}
