/*
 * Starts a WeChat Pay request through the opensdk IWXAPI and routes the asynchronous result back
 * to the base class. Both entry points check the context and that WeChat is installed, then parse
 * a WeChatModel from JSON. They register this object with EventCenter, store the order number and
 * send a PayReq built from the model. The result arrives later as a WxPayEvent in onEvent. onEvent
 * uses the shared isRecharge flag to choose the purchase or recharge hooks, then unregisters.
 */
package com.caldevio.kada.module.pay.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.R;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.pay.event.WxPayEvent;
import com.caldevio.kada.module.pay.model.WeChatModel;
import com.caldevio.kada.wxapi.WXPayEntryActivity;
import com.caldevio.logger.LogHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WxPayController extends BasePayController {
    /**
     * 区分微信返回的结果属于充值还是购买
     */
    private boolean isRecharge = false;

    public WxPayController(Context context) {
        super(context);
    }

    @Override
    protected int getPayChannel() {
        return 2;
    }

    public void onEvent(WxPayEvent wxPayEvent) {
        // A null result returns while still registered, so the controller keeps waiting for a
        // later event.
        if (wxPayEvent.getPayResult() == null) {
            return;
        }
        // Any result other than success counts as failure.
        if (wxPayEvent.getPayResult() == WXPayEntryActivity.PayResult.success) {
            if (isRecharge) {
                paySdkRechargeSuccess();
            } else {
                paySuccess();
            }
        } else {
            if (isRecharge) {
                paySdkRechargeFailed();
            } else {
                payFail();
            }
        }
        EventCenter.unregister(this);
    }

    @Override
    protected void doContinuePaySuccess(String json) {
        // An invalid context returns before isRecharge is touched and without calling any result
        // hook.
        if (!ActivityUtil.isValidContext(mContext)) {
            return;
        }

        isRecharge = false;

        WChatManager service = (WChatManager) ServiceProxyFactory.getProxy().getService("w_chat_manager");
        IWXAPI api = service.WXAPI;
        try {
            boolean wxAppInstalled = api.isWXAppInstalled();
            // When WeChat is not installed, a toast is shown and no failure hook runs; nothing is
            // registered yet.
            if (!wxAppInstalled) {
                ToastUtils.showToast(R.string.uninstall_wx);
                return;
            }
            if (TextUtils.isEmpty(json)) {
                return;
            }
            WeChatModel weChatModel = new Gson().fromJson(json, new TypeToken<WeChatModel>() {
            }.getType());
            if (weChatModel == null) {
                return;
            }
            // Registration comes only after all the early returns, so they leave no listener
            // behind; each later failure unregisters again.
            EventCenter.register(this);
            outTradeNo = weChatModel.getOutTradeNo();

            PayReq req = new PayReq();
            req.appId = weChatModel.getAppid();
            req.partnerId = weChatModel.getPartnerid();
            req.prepayId = weChatModel.getPrepayid();
            req.packageValue = weChatModel.getPackagevalue();
            req.nonceStr = weChatModel.getNoncestr();
            req.timeStamp = weChatModel.getTimestamp();
            req.sign = weChatModel.getSign();
            // A false return means no request went out and no event will come, so the listener is
            // dropped and failure is reported now.
            if (!api.sendReq(req)) {
                EventCenter.unregister(this);
                payFail();
            }
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
            EventCenter.unregister(this);
            payFail();
        }
    }

    @Override
    public void invokePaySdkToRecharge(String recharge) {
        if (!ActivityUtil.isValidContext(mContext)) {
            return;
        }

        // Set after the context check, so onEvent picks the recharge hooks for this request.
        isRecharge = true;

        WChatManager service = (WChatManager) ServiceProxyFactory.getProxy().getService("w_chat_manager");
        IWXAPI api = service.WXAPI;
        try {
            boolean wxAppInstalled = api.isWXAppInstalled();
            if (!wxAppInstalled) {
                ToastUtils.showToast(R.string.uninstall_wx);
                return;
            }
            if (TextUtils.isEmpty(recharge)) {
                return;
            }
            WeChatModel weChatModel = new Gson().fromJson(recharge, new TypeToken<WeChatModel>() {
            }.getType());
            if (weChatModel == null) {
                return;
            }

            EventCenter.register(this);

            rechargeNO = weChatModel.getOutTradeNo();

            PayReq req = new PayReq();
            req.appId = weChatModel.getAppid();
            req.partnerId = weChatModel.getPartnerid();
            req.prepayId = weChatModel.getPrepayid();
            req.packageValue = weChatModel.getPackagevalue();
            req.nonceStr = weChatModel.getNoncestr();
            req.timeStamp = weChatModel.getTimestamp();
            req.sign = weChatModel.getSign();
            if (!api.sendReq(req)) {
                EventCenter.unregister(this);
                paySdkRechargeFailed();
            }
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
            EventCenter.unregister(this);
            paySdkRechargeFailed();
        }
    }
}
