/*
 * Hosts TaskFragment and shows newly granted medals. On each resume and each CoinUpdateEvent, for
 * an authorized user, it reschedules one delayed check. If the activity is still visible when the
 * check runs, it asks MedalManager for one new medal, tagged with this class's simple name. The
 * answer comes back as a ShowMedalDialogEvent, and only events with this name are handled: they
 * open a medal dialog, or show a toast when no medal detail came back. Event registration lasts
 * from onCreate to onDestroy.
 */
package com.caldevio.kada.coin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.AuthService;
import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.coin.event.CoinUpdateEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.ShowMedalDialogEvent;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.medal.MedalManager;

public class TaskActivity extends BaseFromFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCenter.register(this);
    }

    @Override
    protected Fragment getFragment() {
        return new TaskFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        doCheckIfNeedDisplayMedal();
    }

    private Runnable mDisplayMedalRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the fetch if the activity stopped being visible during the delay.
            if (isVisible()) {
                MedalManager medalManager = ((MedalManager) ServiceProxyFactory.getProxy().getService
                        ("medal_manager"));
                medalManager.fetchOneNewGrantedMealForDisplay(TaskActivity.class.getSimpleName());
            }

        }
    };

    private void doCheckIfNeedDisplayMedal() {
        if (((AuthService) ServiceProxyFactory.getProxy().getService("auth_service")).isAuthorized()) {
            // Removing before posting keeps at most one check pending, so a resume and a coin
            // update close together lead to a single fetch 500 ms after the later one.
            getHandler().removeCallbacks(mDisplayMedalRunnable);
            getHandler().postDelayed(mDisplayMedalRunnable, 500);
        }
    }

    public void onEventMainThread(CoinUpdateEvent coinUpdateEvent) {
        doCheckIfNeedDisplayMedal();


    }

    public void onEventMainThread(ShowMedalDialogEvent event) {
        // Ignores medal events requested by other screens, matched on the same simple-name tag.
        if (TextUtils.equals(event.className, TaskActivity.class.getSimpleName())) {
            if (event.medalDetailVO != null) {
                DialogActivityManager dialogActivityManager = DialogActivityManager.getInstance();
                dialogActivityManager.showDialog(dialogActivityManager.getMedalDialogIntent(event.medalDetailVO, event.auto, false));
            } else {
                // A null medal detail is treated as a failed fetch, so a toast is shown instead of
                // a dialog.
                ToastUtils.showToast("网络不太好哦");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.unregister(this);

    }
}
