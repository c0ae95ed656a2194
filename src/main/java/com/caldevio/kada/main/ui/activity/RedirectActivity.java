package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.module.launch.RedirectHelper;

/**
 * Opens a kada:// or web link given as the intent's data (a notification's link), with the main
 * screen under it when the app was not running. The static forms are the older names of
 * RedirectHelper's routing.
 */
public class RedirectActivity extends BaseActivity {

    public static void redirect(Context context, String url) {
        RedirectHelper.redirect(url);
    }

    /**
     * from tells where the link was tapped (1 banner, 3 web page); the route is the same.
     */
    public static void redirect(Context context, String url, int from) {
        RedirectHelper.redirect(url);
    }

    public static void redirect(Context context, RedirectInfo info) {
        RedirectHelper.redirect(info);
    }

    public static void start(Context context, RedirectInfo info) {
        RedirectHelper.redirect(info);
    }

    public static void startRedirect(Context context, RedirectInfo info) {
        RedirectHelper.redirect(info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ActivityHelper.isMainActivityLaunch()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        RedirectHelper.redirect(getIntent().getDataString());
        finish();
    }
}
