/*
 * Handles channel 6 by turning the server's JSON pay data into a PayReq and running it through
 * HMSAgent.Pay, both for content orders and for wallet recharges. A result counts as success only
 * when the response code is 0, the result info is present and PaySignUtil.checkSign passes against
 * the public key read from app resources. Any other outcome goes to the base controller's failure
 * handler for that flow.
 */
package com.caldevio.kada.module.pay.controller;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public class HwPayController extends BasePayController {

    public HwPayController(Context context) {
        super(context);
    }

    @Override
    protected int getPayChannel() {
        return CHANNEL_PAY_HW;
    }

    /**
     * Empty or unparsed data starts no payment and reports nothing to the user.
     */
    @Override
    protected void doContinuePaySuccess(String ret) {
        if (!TextUtils.isEmpty(ret)) {
            Gson gson = new Gson();
            PayReq payReq = gson.fromJson(ret, new TypeToken<PayReq>() {
            }.getType());
            if (null != payReq) {
                // Cleared so that paySuccess skips the server order query for this channel.
                outTradeNo = null;
                HMSAgent.Pay.pay(payReq, new PayHandler() {
                    @Override
                    public void onResult(int responseCode, PayResultInfo info) {
                        // A zero code alone is not enough; the signed result must also verify, or
                        // payFail runs.
                        if (responseCode == 0 && info != null) {
                            //校验签名
                            Resources res = KaDaApplication.instance.getResources();
                            String publicKey = res.getString(R.string.HW_PAY_PUBLIC_KEY);
                            if (PaySignUtil.checkSign(info, publicKey)) {
                                paySuccess();
                            } else {
                                payFail();
                            }
                        } else {
                            payFail();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void invokePaySdkToRecharge(String ret) {
        if (!TextUtils.isEmpty(ret)) {
            Gson gson = new Gson();
            final PayReq payReq = gson.fromJson(ret, new TypeToken<PayReq>() {
            }.getType());
            if (null != payReq) {
                // The request id becomes the recharge number that paySdkRechargeSuccess needs to
                // query the recharge status and open the success page.
                rechargeNO = payReq.requestId;
                HMSAgent.Pay.pay(payReq, new PayHandler() {
                    @Override
                    public void onResult(int responseCode, PayResultInfo info) {
                        // As with orders, a recharge is reported only after the signature
                        // verifies; any other result shows the recharge failure toast.
                        if (responseCode == 0 && info != null) {
                            //校验签名
                            Resources res = KaDaApplication.instance.getResources();
                            String publicKey = res.getString(R.string.HW_PAY_PUBLIC_KEY);
                            if (PaySignUtil.checkSign(info, publicKey)) {
                                paySdkRechargeSuccess();
                            } else {
                                paySdkRechargeFailed();
                            }
                        } else {
                            paySdkRechargeFailed();
                        }
                    }
                });
            }
        }
    }
}
