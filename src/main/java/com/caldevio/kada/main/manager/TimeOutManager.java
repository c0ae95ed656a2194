package com.caldevio.kada.main.manager;

import android.content.Intent;
import android.os.Message;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.Constants;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.controller.PlayTimer;
import com.caldevio.kada.main.ui.activity.BaseRestActivity;
import com.caldevio.kada.main.ui.activity.RestActivity;
import com.caldevio.kada.main.ui.activity.SleepActivity;
import com.caldevio.kada.main.utils.RestStateUtils;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.logger.LogHelper;

/**
 * The "time_out_manager" service: counts the child's use time with the {@link PlayTimer} it
 * extends, and when the parent's limit passes, marks the start of the rest time and opens the
 * rest screen; in the parent's sleep hours it opens the bedtime screen.
 */
public class TimeOutManager extends PlayTimer {

    private static final String TAG = "TimeOutManager";

    /**
     * Starts or resumes counting; a second call while counting changes nothing. In the sleep time,
     * or while a rest lasts (one left by leaving the app), the lock screen shows instead.
     */
    public void startCheck() {
        int state = RestStateUtils.getCurrentRestState();
        if (state != RestStateUtils.STATE_NORMAL) {
            showLock(state == RestStateUtils.STATE_SLEEP ? SleepActivity.class : RestActivity.class);
            return;
        }
        start();
    }

    /**
     * Stops counting and keeps the time counted so far.
     */
    public void stopCheck() {
        pause();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = super.handleMessage(msg);
        if (msg.what == MSG_TIMEOUT) {
            // Counting stops with the rest; the next startCheck begins a new use period.
            pause();
            if (consumeTimeout()) {
                reset();
                startRest();
            }
        }
        return handled;
    }

    private void startRest() {
        try {
            PrefsManager prefs = (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
            prefs.putLong(Constants.REST_TIME_START, System.currentTimeMillis());
            showLock(RestActivity.class);
        } catch (Exception e) {
            LogHelper.e(TAG, "startRest err", e);
        }
    }

    private void showLock(Class<? extends BaseRestActivity> lock) {
        if (lock.isInstance(ActivityHelper.getTopActivity())) {
            return;
        }
        Intent intent = new Intent(KaDaApplication.getInstance(), lock);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KaDaApplication.getInstance().startActivity(intent);
    }
}
