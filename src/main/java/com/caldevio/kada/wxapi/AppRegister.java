/*
 * Broadcast receiver that, for any intent it receives, creates a WeChat API handle and registers
 * the app id held by WChatManager with it.
 */
package com.caldevio.kada.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldevio.kada.main.manager.WChatManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // No app id is given here; it is supplied by the registerApp call below.
        final IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        wxAPI.registerApp(WChatManager.APP_ID);
    }
}
