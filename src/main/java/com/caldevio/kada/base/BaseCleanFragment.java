package com.caldevio.kada.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.caldevio.kada.android.library.utils.SafeHandler;

/**
 * A plain fragment for screens that build their own views: only a main-looper handler that dies
 * with the fragment.
 */
public abstract class BaseCleanFragment extends Fragment implements Handler.Callback {

    private SafeHandler mHandler;

    public SafeHandler getHandler() {
        if (mHandler == null) {
            mHandler = new SafeHandler(Looper.getMainLooper(), this);
        }
        return mHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.destroy();
            mHandler = null;
        }
    }
}
