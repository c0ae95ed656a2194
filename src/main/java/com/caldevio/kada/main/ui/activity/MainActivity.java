package com.caldevio.kada.main.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.LoginService;
import com.caldevio.kada.Client;
import com.caldevio.kada.Constants;
import com.caldevio.kada.R;
import com.caldevio.kada.app.serviceproxy.ServiceProxyName;
import com.caldevio.kada.main.controller.MainActivityController;
import com.caldevio.kada.main.event.ShowCookieExpiredDialogEvent;
import com.caldevio.kada.main.event.UpdateMainTabEvent;
import com.caldevio.kada.main.ui.dialog.CookieExpireDialogActivity;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.upgrade.UpgradeHelper;
import com.caldevio.logger.LogHelper;

/**
 * The main screen: the tab host of TabActivity2 under the name the app starts, notifies and looks
 * up. It opens the splash ad's link, tells of an expired login, shows and hides the floating
 * player icon for the story player, and re-applies the system bars when a landscape screen above
 * it has closed.
 */
public class MainActivity extends TabActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bugly starts without its upgrade module (InitHelper); it is set up here, where its dialog may show
        UpgradeHelper.initUpgrade();
        String redirectInfo = getIntent().getStringExtra(Constants.INTENT_KEY_SPLASH_REDIRECT_INFO);
        if (!TextUtils.isEmpty(redirectInfo)) {
            RedirectHelper.redirect(redirectInfo);
        }
    }

    /**
     * A cookie expiry that came while this screen was not running is shown on the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (((Client) ServiceProxyFactory.getProxy().getService(ServiceProxyName.CLIENT)).needShowCookieExpiredDialog()) {
            onEventMainThread(new ShowCookieExpiredDialogEvent());
        }
    }

    /**
     * One expiry reaches both this screen (ShowCookieExpiredDialogEvent) and the tab host's own
     * dialog (through LoginService); the tab host's dialog gives way, so one dialog shows.
     */
    @Override
    public void onEvent(LoginService.CookieExpiredEvent event) {
        LogHelper.d("MainActivity", "login expired: shown by CookieExpireDialogActivity");
    }

    public void onEventMainThread(ShowCookieExpiredDialogEvent event) {
        startActivity(new Intent(this, CookieExpireDialogActivity.class));
    }

    /**
     * Shows tab tabIndex (0 books, 1 stories, 2 explore, 3 store, 4 user home) as a tap on it does.
     */
    public void onEventMainThread(UpdateMainTabEvent event) {
        int[] tabs = {R.id.homepage_icon, R.id.listen_icon, R.id.avatar, R.id.search_icon, R.id.setting_icon};
        if (event.tabIndex >= 0 && event.tabIndex < tabs.length) {
            findViewById(tabs[event.tabIndex]).performClick();
        }
    }

    /**
     * Navigation stays hidden in both orientations; landscape also hides the status bar.
     */
    public void onEvent(OrientationCheckEvent event) {
        int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            options |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            options |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        getWindow().getDecorView().setSystemUiVisibility(options);
    }

    public void onEvent(MainActivityController.OnShowFloatingWindowEvent event) {
        onEvent(new ListenStartEvent());
    }

    public void onEvent(MainActivityController.OnHideFloatingWindowEvent event) {
        onEvent(new ListenStopEvent());
    }

    /**
     * Posted when a landscape screen started from here is destroyed.
     */
    public static class OrientationCheckEvent {
    }
}
