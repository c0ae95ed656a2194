package com.caldevio.kada.settings;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.Constants;
import com.caldevio.kada.main.utils.PrefsManager;

import de.greenrobot.event.EventBus;

/**
 * The older screens' settings: the child's birthday, the parent's use-time limit, download over
 * mobile data, and run counters, kept in the "pres_manager" preferences; the run count is the
 * main version's {@link com.caldevio.kada.main.settings.Settings}.
 */
public class Settings {

    private static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
    private static final String KEY_IS_FIRST_SETTING = "KEY_IS_FIRST_SETTING";
    private static final String KEY_IS_SHOW_SETTING = "KEY_IS_SHOW_SETTING";
    private static final String KEY_DOWNLOAD_WHEN_NO_WIFI = "KEY_DOWNLOAD_WHEN_NO_WIFI";
    /** Use time in minutes when none was chosen. */
    private static final int DEFAULT_USING_DURATION = 20;

    /**
     * Posted when the settings were saved, so the use-time limit is checked again.
     */
    public static class SettingsChangedEvent {
    }

    /**
     * Asks the main screen to show the parent's settings dialog.
     */
    public static class SettingsDialogShowEvent {
    }

    private static Settings sInstance;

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
     * Counts one more start of the app.
     */
    public static void addRunTimes() {
        com.caldevio.kada.main.settings.Settings.getInstance().addRunTimes();
    }

    /**
     * Counts one more change of the avatar.
     */
    public static void addChangeAvatarTimes() {
        PrefsManager prefs = prefs();
        prefs.putInt(Constants.KEY_AVATAR_CHANGE_TIMES, prefs.getInt(Constants.KEY_AVATAR_CHANGE_TIMES, 0) + 1);
    }

    /**
     * Starts counted so far; 0 on the first start.
     */
    public int getRunTimes() {
        return com.caldevio.kada.main.settings.Settings.getInstance().getRunTimes();
    }

    /**
     * The child's birthday as "yyyyMMdd", or null when not set.
     */
    public String getBirthday() {
        return prefs().getString(KEY_BIRTHDAY, null);
    }

    public void setBirthday(String birthday) {
        prefs().putString(KEY_BIRTHDAY, birthday);
    }

    /**
     * Whether the parent has not been through the settings yet.
     */
    public boolean getIsFirstSetting() {
        return prefs().getBoolean(KEY_IS_FIRST_SETTING, true);
    }

    public void setIsFirstSetting(boolean firstSetting) {
        prefs().putBoolean(KEY_IS_FIRST_SETTING, firstSetting);
    }

    /**
     * Whether the settings dialog is to be shown at the start.
     */
    public boolean getIsShowSetting() {
        return prefs().getBoolean(KEY_IS_SHOW_SETTING, false);
    }

    public void setIsShowSetting(boolean showSetting) {
        prefs().putBoolean(KEY_IS_SHOW_SETTING, showSetting);
    }

    public boolean isDownloadWhenNoWifi() {
        return prefs().getBoolean(KEY_DOWNLOAD_WHEN_NO_WIFI, false);
    }

    public void setDownloadWhenNoWifi(boolean download) {
        prefs().putBoolean(KEY_DOWNLOAD_WHEN_NO_WIFI, download);
    }

    /**
     * Whether use time is not limited.
     */
    public boolean isNoLimitUsing() {
        return prefs().getBoolean(Constants.KEY_IS_NO_LIMITING_USING, true);
    }

    public void setNoLimitUsing(boolean noLimit) {
        prefs().putBoolean(Constants.KEY_IS_NO_LIMITING_USING, noLimit);
    }

    /**
     * Allowed use time in minutes.
     */
    public int getUsingDuration() {
        return prefs().getInt(Constants.KEY_USING_DURATION, DEFAULT_USING_DURATION);
    }

    public void setUsingDuration(int minutes) {
        prefs().putInt(Constants.KEY_USING_DURATION, minutes);
    }

    /**
     * The values are saved as they are set; this tells the screens that they changed.
     */
    public void refreshToCache() {
        EventBus.getDefault().post(new SettingsChangedEvent());
    }
}
