package com.caldevio.kada.main.prefs;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.AppConstants;
import com.caldevio.kada.main.settings.AppSettings;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.utils.PrefsManager;

/**
 * The parent's settings as the older settings screen edits them: the use-time limit, downloads
 * over mobile data and the questions in books. The values are read once, changed in memory and
 * written by save(), under the keys the rest of the app reads them by.
 */
public class AccountManager {

    private static final String KEY_DOWNLOAD_WHEN_NO_WIFI = "KEY_DOWNLOAD_WHEN_NO_WIFI";

    private static AccountManager sInstance;

    private boolean timeCheckEnabled;
    private int setTime;
    private boolean downloadWhenNoWifi;
    private boolean questionToggle;
    private boolean paused;

    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    private static PrefsManager prefs() {
        return (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
    }

    private AccountManager() {
        PrefsManager prefs = prefs();
        timeCheckEnabled = !AppSettings.getInstance().isUnlimited();
        setTime = AppSettings.getInstance().getDurationMinutes();
        downloadWhenNoWifi = prefs.getBoolean(KEY_DOWNLOAD_WHEN_NO_WIFI, false);
        questionToggle = Settings.getInstance().isShowQuestion();
        paused = prefs.getBoolean(AppConstants.TEMPORARY_MODIFY_KEY, false);
    }

    /** Whether the child's use time is limited. */
    public boolean getTimeCheckEnabled() {
        return timeCheckEnabled;
    }

    public void setTimeCheckEnabled(boolean enabled) {
        timeCheckEnabled = enabled;
    }

    /** The allowed use time in minutes. */
    public int getSetTime() {
        return setTime;
    }

    public void setSetTime(int minutes) {
        setTime = minutes;
    }

    public boolean isDownloadWhenNoWifi() {
        return downloadWhenNoWifi;
    }

    public void setDownloadWhenNoWifi(boolean download) {
        downloadWhenNoWifi = download;
    }

    /** Whether books ask their questions. */
    public boolean isQuestionToggle() {
        return questionToggle;
    }

    public void setQuestionToggle(boolean toggle) {
        questionToggle = toggle;
    }

    /** Whether the limit is lifted for now. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void save() {
        PrefsManager prefs = prefs();
        prefs.putBoolean(AppConstants.NO_LIMITING_USING_KEY, !timeCheckEnabled);
        if (setTime > 0) {
            prefs.putInt(AppConstants.USE_TIME_KEY, setTime);
        }
        prefs.putBoolean(KEY_DOWNLOAD_WHEN_NO_WIFI, downloadWhenNoWifi);
        prefs.putBoolean(AppConstants.TEMPORARY_MODIFY_KEY, paused);
        Settings.getInstance().setShowQuestion(questionToggle);
    }
}
