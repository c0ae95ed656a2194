package com.caldevio.kada.main.manager;

import com.caldevio.kada.main.settings.AppSettings;

/**
 * Decides when the main screen suggests setting the child's use time: once a run, while the
 * parent has set no limit.
 */
public class SettingPromptManager {

    private static SettingPromptManager sInstance;

    private boolean prompted;
    private boolean promptDue;

    public static synchronized SettingPromptManager getInstance() {
        if (sInstance == null) {
            sInstance = new SettingPromptManager();
        }
        return sInstance;
    }

    /**
     * Looks whether the suggestion is due; it is not once it has been shown in this run.
     */
    public void check() {
        promptDue = !prompted && AppSettings.getInstance().isUnlimited();
    }

    /**
     * True once after a check found the suggestion due; the caller shows it then.
     */
    public boolean shouldShowSettingDialog() {
        if (promptDue) {
            promptDue = false;
            prompted = true;
            return true;
        }
        return false;
    }

    public void release() {
        synchronized (SettingPromptManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
