/*
 * Shows the red packet rules page in the titled web view, loading it once the base data is set up,
 * or showing the error view instead when the network is not reachable.
 */
package com.caldevio.kada.module.wallet.activity;

import com.caldevio.kada.api.API;
import com.caldevio.kada.main.ui.activity.BaseTitleWebViewActivity;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The red packet rules, a web page.
 */
public class RedPackageRuleActivity extends BaseTitleWebViewActivity {

    @Override
    public void doInitData() {
        super.doInitData();
        loadUrl();
    }

    @Override
    protected void loadUrl() {
        if (!NetworkUtils.isReachable()) {
            showError();
            return;
        }
        // The web view may not exist yet, and then nothing is loaded.
        if (contentWebView != null) {
            contentWebView.loadUrl(API.URL_RED_PACKAGE_RULE());
        }
    }

    /**
     * Both share hooks are empty, so this page adds no share behaviour of its own.
     */
    @Override
    protected void doShareHabit() {
    }

    @Override
    protected void doShareHabitSuccess(SHARE_MEDIA platform) {
    }
}
