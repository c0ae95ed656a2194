// Stand-in for Umeng's com.umeng.message.PushAgent (the old API is not served): push settings of the
// app. There is no push server behind the stand-in, so no message ever arrives; the settings are
// only kept.
package com.umeng.message;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class PushAgent {
    private static PushAgent sInstance;

    private boolean mEnabled;
    private boolean mMergeNotification = true;
    private String mAlias;
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void enable() {
        mEnabled = true;
        UMConfigure.log("push enabled");
    }

    public void addAlias(String alias, String type) {
        mAlias = type + ":" + alias;
        UMConfigure.log("push alias " + mAlias);
    }

    public void setMergeNotificaiton(boolean merge) {
        mMergeNotification = merge;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }
}
