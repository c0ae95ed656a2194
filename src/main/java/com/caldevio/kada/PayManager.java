/*
 * Starts payments through the Alipay and WeChat SDKs from a shared singleton. Alipay runs on a
 * thread-service worker and posts its raw result string to the caller's Handler. WeChat builds a
 * PayReq from a JSON order and sends it through the api object held by the w_chat_manager proxy.
 */
package com.caldevio.kada;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.kada.main.controller.WeixinLogin;
import com.caldevio.kada.module.pay.model.WeChatModel;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayManager {
    public static final int PAY_TYPE_ALIPAY = 0x01;
    public static final int PAY_TYPE_WECHAT = 0x02;
    public static final int ALIPAY_RESULT_WHAT = 1000;
    private static PayManager sInstance;
    private IWXAPI wxApi;

    /**
     * The manager the pay pages share.
     */
    public static synchronized PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    public void payWithAlipay(final Activity activity, final String body, final Handler baseHandler) {
        // A null or empty order body returns at once, and the handler never gets a message.
        if (body == null || body.length() == 0) {
            return;
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The activity is checked again on the worker, since it may have finished between
                // scheduling and running.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                PayTask alipay = new PayTask(activity);

                // pay blocks until the Alipay flow ends, so it is kept off the calling thread.
                // Passing true asks the SDK to show its loading UI.
                String result = alipay.pay(body, true);

                Message msg = new Message();
                msg.what = ALIPAY_RESULT_WHAT;
                msg.obj = result;
                // The message reaches baseHandler on that handler's own Looper, with what set to
                // ALIPAY_RESULT_WHAT and the SDK result string as obj.
                baseHandler.sendMessage(msg);
            }
        };
        ThreadService threadService = (ThreadService) ProxyRegistry.getDefault().getProxy("thread_service");
        threadService.execute(payRunnable, "AliPayJob");
    }

    public void registerWechat(Context activity) {
        wxApi = WXAPIFactory.createWXAPI(activity, WeixinLogin.APP_ID, true);
        wxApi.registerApp(WeixinLogin.APP_ID);
    }

    public void payWithWechat(Context context, String info) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        WeixinLogin weixinLogin = (WeixinLogin) ProxyRegistry.getDefault().getProxy("w_chat_manager");
        // The api from the WeChat login proxy replaces any api set by registerWechat, and it is
        // the one that sends the request.
        wxApi = weixinLogin.api;

        if (info != null) {
            Gson gson = new Gson();
            // A null info sends nothing. Malformed JSON makes Gson throw to the caller, and a
            // model that Gson returns as null is skipped.
            WeChatModel weChatModel = gson.fromJson(info, new TypeToken<WeChatModel>() {
            }.getType());
            if (weChatModel != null) {
                PayReq request = new PayReq();
                request.appId = weChatModel.getAppid();
                request.partnerId = weChatModel.getPartnerid();
                request.prepayId = weChatModel.getPrepayid();
                request.packageValue = weChatModel.getPackagevalue();
                request.nonceStr = weChatModel.getNoncestr();
                request.timeStamp = weChatModel.getTimestamp();
                request.sign = weChatModel.getSign();
                wxApi.sendReq(request);
            }

        }
    }

}
