/*
 * Every public starter, whatever its name or arguments, passes straight to open, filling the
 * arguments it lacks with null or false, so the startActivity, start and launch families all build
 * the same intent. open writes all four extras and starts the screen, and getFragment hands the
 * whole extras bundle unchanged to NewLoginFragment.newInstance.
 */
package com.caldevio.kada.main.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.main.ui.fragment.NewLoginFragment;

/**
 * Hosts the login screen. The starters take, in their callers' forms: a message shown on opening,
 * the link to open after the login, whether to register, and the source the login is for (handed
 * on in the LoginEvent).
 */
public class LoginOrRegisterActivity extends BaseFromFragmentActivity {

    /**
     * Public keys for the four extras that open writes into the intent.
     */
    public static final String INTENT_KEY_MESSAGE = "INTENT_KEY_LOGIN_MESSAGE";
    public static final String INTENT_KEY_TARGET_URL = "INTENT_KEY_LOGIN_TARGET_URL";
    public static final String INTENT_KEY_REGISTER = "INTENT_KEY_LOGIN_REGISTER";
    public static final String INTENT_KEY_SOURCE = "INTENT_KEY_LOGIN_SOURCE";

    public static void startActivity(Context context) {
        open(context, null, null, false, null);
    }

    public static void startActivity(Context context, String source) {
        open(context, null, null, false, source);
    }

    public static void startActivity(Context context, String message, String targetUrl) {
        open(context, message, targetUrl, false, null);
    }

    public static void startActivity(Context context, String message, boolean isRegister) {
        open(context, message, null, isRegister, null);
    }

    public static void start(Context context) {
        open(context, null, null, false, null);
    }

    public static void start(Context context, String message, boolean isRegister) {
        open(context, message, null, isRegister, null);
    }

    public static void start(Context context, String message, String targetUrl) {
        open(context, message, targetUrl, false, null);
    }

    public static void start(Context context, String message, String targetUrl, boolean isRegister) {
        open(context, message, targetUrl, isRegister, null);
    }

    public static void launch(Context context) {
        open(context, null, null, false, null);
    }

    public static void launch(Context context, String source) {
        open(context, null, null, false, source);
    }

    public static void launch(Context context, String message, String targetUrl) {
        open(context, message, targetUrl, false, null);
    }

    public static void launch(Context context, String message, String targetUrl, boolean isRegister) {
        open(context, message, targetUrl, isRegister, null);
    }

    private static void open(Context context, String message, String targetUrl, boolean isRegister, String source) {
        // A null context is ignored silently: no screen opens and nothing reaches the caller.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginOrRegisterActivity.class);
        // Extras are written even when null or false, so each of the four keys is present in an
        // intent built here; an unused message, link or source reads back as null.
        intent.putExtra(INTENT_KEY_MESSAGE, message);
        intent.putExtra(INTENT_KEY_TARGET_URL, targetUrl);
        intent.putExtra(INTENT_KEY_REGISTER, isRegister);
        intent.putExtra(INTENT_KEY_SOURCE, source);
        // A non-Activity context has no task of its own, so Android requires the new-task flag to
        // start from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected Fragment getFragment() {
        Bundle bundle = getIntent().getExtras();
        // An intent that carries no extras yields null here, so an empty bundle is passed instead
        // and the fragment always gets one.
        return NewLoginFragment.newInstance(bundle == null ? new Bundle() : bundle);
    }
}
