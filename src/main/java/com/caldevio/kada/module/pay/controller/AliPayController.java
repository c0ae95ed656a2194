/*
 * Pays or recharges through the AliPay SDK on a worker thread. The JSON reply is parsed into
 * AliPayInfo and its out-trade number is stored. The alipay JSON is then passed to PayTask.pay,
 * which blocks until the user finishes, and the result status decides between the success and
 * failure callbacks. Those callbacks run on the worker thread, not the UI thread.
 */
package com.caldevio.kada.module.pay.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.module.pay.model.AliPayInfo;
import com.caldevio.kada.module.pay.model.AliPayResult;

public class AliPayController extends BasePayController {

    public AliPayController(Context context) {
        super(context);
    }

    @Override
    protected void doContinuePaySuccess(final String responseData) {
        // 支付宝的前端支付需要使用子线程
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The check runs again on the worker thread, because the screen may have gone
                // before the task started.
                if (!ActivityUtil.isValidContext(mContext)) {
                    return;
                }
                // PayTask needs an Activity. With any other context, or with JSON that parses to
                // null, neither callback is called.
                if (mContext instanceof Activity) {
                    AliPayInfo aliPayInfo = new Gson().fromJson(responseData,
                            new TypeToken<AliPayInfo>() {
                            }.getType());
                    if (null != aliPayInfo) {
                        // Kept in the inherited outTradeNo field before paying, so it is set even
                        // if the payment then fails.
                        outTradeNo = aliPayInfo.getOutTradeNo();
                        final Activity payActivity = (Activity) mContext;
                        PayTask alipay = new PayTask(payActivity);
                        // The true argument asks the SDK to show its loading UI; the call blocks
                        // until it returns a result string.
                        String result = alipay.pay(aliPayInfo.getAlipayJson(), true);
                        AliPayResult payResult = new AliPayResult(result);
                        payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            paySuccess();
                        } else {
                            payFail();
                        }
                    }
                }
            }
        };
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postNetworkTask(runnable,
                "AliPayJob");
    }

    @Override
    public void invokePaySdkToRecharge(final String rechargeInfo) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!ActivityUtil.isValidContext(mContext)) {
                    return;
                }
                if (mContext instanceof Activity) {
                    AliPayInfo aliPayInfo = new Gson().fromJson(rechargeInfo, new TypeToken<AliPayInfo>() {
                    }.getType());
                    if (null != aliPayInfo) {
                        rechargeNO = aliPayInfo.getOutTradeNo();
                        final Activity payActivity = (Activity) mContext;
                        PayTask alipay = new PayTask(payActivity);
                        String result = alipay.pay(aliPayInfo.getAlipayJson(), true);
                        AliPayResult payResult = new AliPayResult(result);
                        payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            paySdkRechargeSuccess();
                        } else {
                            paySdkRechargeFailed();
                        }
                    }
                }
            }
        };
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postNetworkTask(runnable,
                "AliPayJob");
    }

    /**
     * Channel 1 is the AliPay code that PayManager uses to match and build this controller.
     */
    @Override
    protected int getPayChannel() {
        return 1;
    }
}
