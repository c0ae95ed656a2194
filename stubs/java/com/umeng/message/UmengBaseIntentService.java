// Stand-in for Umeng's com.umeng.message.UmengBaseIntentService (not served): the service the push
// SDK starts with each message; every intent it handles is passed to onMessage.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.umeng.commonsdk.UMConfigure;

public abstract class UmengBaseIntentService extends IntentService {
    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    protected void onMessage(Context context, Intent intent) {
        UMConfigure.log("push message " + intent.getStringExtra("body"));
    }
}
