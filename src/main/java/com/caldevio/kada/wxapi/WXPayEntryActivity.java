/*
 * Turns WeChat's reply to a payment into app events and then closes. Both a first and a later
 * launch pass their intent to the API object of the service registered as "w_chat_manager", which
 * calls onReq or onResp back on this activity.
 */
package com.caldevio.kada.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.kada.module.pay.event.WxPayEvent;
import com.caldevio.kada.store.event.PayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's answer to a payment (it must sit at the app package's wxapi) and hands it to
 * the pay controller as a WxPayEvent and to the pay screens as a PayEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Outcome carried by WxPayEvent; it has no cancel case, so a cancelled payment reaches it as
     * fail.
     */
    public enum PayResult {
        success, fail
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest reply for the rest of this instance.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        WChatManager wChatManager = (WChatManager) ServiceProxyFactory.getProxy().getService("w_chat_manager");
        // A false return means no callback will come, so the activity closes here rather than stay
        // open with nothing to do.
        if (!wChatManager.WXAPI.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventCenter.fireEvent(new WxPayEvent(baseResp.errCode == BaseResp.ErrCode.ERR_OK ? PayResult.success : PayResult.fail));
            // ERR_OK gives success in both events; ERR_USER_CANCEL gives cancle here but fail in
            // WxPayEvent.
            EventCenter.fireEvent(new PayEvent(baseResp.errCode == BaseResp.ErrCode.ERR_OK ? PayEvent.Status.success
                    : baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? PayEvent.Status.cancle : PayEvent.Status.fail));
        }
        finish();
    }
}
