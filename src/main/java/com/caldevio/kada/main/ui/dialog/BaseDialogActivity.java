package com.caldevio.kada.main.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import butterknife.ButterKnife;

import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.utils.SafeHandler;

/**
 * Base of the popups that DialogActivityManager queues as activities: binds the layout and hands
 * the launch intent to init(). When the popup is gone the manager shows the next one in its queue.
 */
public abstract class BaseDialogActivity extends Activity {

    protected Intent mIntent;
    private SafeHandler mHandler;

    protected abstract int getLayoutId();

    protected abstract void init();

    public SafeHandler getHandler() {
        if (mHandler == null) {
            mHandler = new SafeHandler(Looper.getMainLooper());
        }
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        mIntent = getIntent();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogActivityManager.getInstance().dismissDialog(mIntent);
        if (mHandler != null) {
            mHandler.release();
            mHandler = null;
        }
    }
}
