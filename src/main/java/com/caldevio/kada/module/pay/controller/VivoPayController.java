/*
 * Launches a vivo union SDK payment from a server JSON order, either as a purchase or as a
 * recharge. Both paths parse the JSON into KadaVivoPayInfo and require a positive amount. They
 * copy its fields into a VivoPayInfo, store the store order number in an inherited field and call
 * VivoUnionSDK.payNow with the current payType. The SDK callback then reports through the base
 * class hooks: paySuccess or payFail for purchases, paySdkRechargeSuccess or paySdkRechargeFailed
 * for recharges.
 */
package com.caldevio.kada.module.pay.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.module.pay.model.KadaVivoPayInfo;
import com.caldevio.logger.LogHelper;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class VivoPayController extends BasePayController {

    private final String Tag = "VivoPay";
    /**
     * Passed as the last argument of each payNow call and read only at launch, so it must be set
     * before a payment starts.
     */
    private int payType = 2;

    public VivoPayController(Context context) {
        super(context);
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    protected void doContinuePaySuccess(String json) {
        // An empty or null JSON returns at once, and no result hook is called. The same holds for
        // a null parse result, a non-positive amount or a non-Activity context.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        KadaVivoPayInfo vivoPayInfo = new Gson().fromJson(json, new TypeToken<KadaVivoPayInfo>() {
        }.getType());
        if (vivoPayInfo != null) {
            float orderAmount = 0.0f;
            try {
                // This is only a check: "0.01" gives 0.01f and passes, while "0", null or a
                // non-numeric value leaves 0 and stops here, with any exception logged. The SDK
                // still receives the original string, not this float.
                orderAmount = Float.valueOf(vivoPayInfo.orderAmount);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            if (orderAmount > 0) {
                VivoPayInfo payInfo = new VivoPayInfo(vivoPayInfo.orderTitle, vivoPayInfo.orderDesc, vivoPayInfo.orderAmount, vivoPayInfo.vivoSignature, vivoPayInfo.appId, vivoPayInfo.vivoOrder, null);
                // Recorded before payNow, so the order number is already in place when the
                // callback reports.
                outTradeNo = vivoPayInfo.storeOrder;
                // payNow needs an Activity, so an application context leaves the payment
                // unstarted.
                if (mContext instanceof Activity) {
                    VivoUnionSDK.payNow((Activity) mContext, payInfo, new VivoPayCallback() {
                        @Override
                        public void onVivoPayResult(String transNo, boolean success, String signValid) {
                            if (success) {
                                paySuccess();
                                LogHelper.d(Tag, "transNo：" + transNo + ", code：" + signValid);
                            } else {
                                payFail();
                                LogHelper.d(Tag, "错误参数：" + transNo + ", 错误代码：" + signValid);
                            }
                        }
                    }, getPayType());
                }
            }
        }
    }

    @Override
    public void invokePaySdkToRecharge(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        KadaVivoPayInfo vivoPayInfo = new Gson().fromJson(json, new TypeToken<KadaVivoPayInfo>() {
        }.getType());
        if (vivoPayInfo != null) {
            float orderAmount = 0.0f;
            try {
                orderAmount = Float.valueOf(vivoPayInfo.orderAmount);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            if (orderAmount > 0) {
                VivoPayInfo payInfo = new VivoPayInfo(vivoPayInfo.orderTitle, vivoPayInfo.orderDesc, vivoPayInfo.orderAmount, vivoPayInfo.vivoSignature, vivoPayInfo.appId, vivoPayInfo.vivoOrder, null);
                // The recharge path mirrors doContinuePaySuccess but records the order in
                // rechargeNO and reports through the recharge hooks.
                rechargeNO = vivoPayInfo.storeOrder;
                if (mContext instanceof Activity) {
                    VivoUnionSDK.payNow((Activity) mContext, payInfo, new VivoPayCallback() {
                        @Override
                        public void onVivoPayResult(String transNo, boolean success, String signValid) {
                            if (success) {
                                paySdkRechargeSuccess();
                                LogHelper.d(Tag, "transNo：" + transNo + ", code：" + signValid);
                            } else {
                                paySdkRechargeFailed();
                                LogHelper.d(Tag, "错误参数：" + transNo + ", 错误代码：" + signValid);
                            }
                        }
                    }, getPayType());
                }
            }
        }
    }

    @Override
    protected int getPayChannel() {
        return 10;
    }
}
