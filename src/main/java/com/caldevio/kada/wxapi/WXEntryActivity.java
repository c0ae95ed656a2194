/*
 * Handles each intent, both the first one and any later one, by passing it to the WChatManager
 * service with this activity as the event handler, which leads to onResp. A response counts only
 * if its transaction string is non-empty and equals the one the manager holds. A matching response
 * becomes an event carrying a success flag, the auth response for SendAuth replies and the
 * manager's tag; the event is then fired and the activity closes. Requests are ignored.
 */
package com.caldevio.kada.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.WeixinLoginEvent;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.logger.LogHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Receives WeChat SDK callbacks and turns matching responses into a WeixinLoginEvent.
 */
public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one, not the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    private void handleIntent(Intent intent) {
        // If the service lookup or intent handling fails, the error is logged and the activity
        // stays open.
        try {
            WChatManager wChatManager = (WChatManager) ServiceProxyFactory.getProxy().getService("w_chat_manager");
            wChatManager.handleIntent(intent, this);
        }catch (Exception e){
            LogHelper.printStackTrace(e);
        }

    }

    @Override
    public void onResp(BaseResp baseResp) {
        String transactionStr = baseResp.transaction;
        WChatManager wChatManager = (WChatManager) ServiceProxyFactory.getProxy().getService("w_chat_manager");
        // A missing or foreign transaction returns before finish, so the activity is not closed by
        // this path.
        if(TextUtils.isEmpty(transactionStr)|| !transactionStr.equals(wChatManager.getTransaction())){
            return;
        }
        WeixinLoginEvent weiXinLoginEvent = new WeixinLoginEvent();
        // Only errCode 0 counts as success.
        weiXinLoginEvent.setSuccess(baseResp.errCode == 0);
        // The cast is safe only for SendAuth replies; other response types leave the event without
        // a resp.
        if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            weiXinLoginEvent.setResp(authResp);
        }
        weiXinLoginEvent.setTag(wChatManager.getTag());
        EventCenter.fireEvent(weiXinLoginEvent);
        // Closing happens only after the event has been fired.
        finish();
    }
}
