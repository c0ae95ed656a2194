/*
 * Lifecycle callbacks drive the shared state here: onResume and onPause flip the visible flag, and
 * onDestroy releases the lazily built handler before dropping the ActivityHelper registration.
 * getHandler() passes this activity to MainHandler as its Handler.Callback. handleMessage declines
 * every message unless a subclass overrides it. Clearing the field after release means a later
 * getHandler() call builds a fresh handler.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.main.utils.MainHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the older single screens: registers with ActivityHelper from onCreate to onDestroy,
 * tells whether the screen is in front, and gives a main-thread handler and keyboard helpers.
 */
public class BaseActivity extends FragmentActivity implements Handler.Callback {

    protected MainHandler mHandler = null;

    private boolean visible = false;

    /**
     * Created lazily on the main looper; onDestroy releases it and clears the field.
     */
    public MainHandler getHandler() {
        if (mHandler == null) {
            mHandler = new MainHandler(Looper.getMainLooper(), this);
        }
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.registerActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers activities that never called getHandler().
        if (mHandler != null) {
            mHandler.release();
            mHandler = null;
        }
        ActivityHelper.unregisterActivity(this);
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false reports the message as unhandled; subclasses override this to process
        // what they post through getHandler().
        return false;
    }

    protected void hideKeyBoard() {
        // With no focused view there is no window token to target, so nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as implicit rather than forced.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
