/*
 * Handles channel 7 by parsing the server's JSON into OppoPayInfo, building a PayInfo and running
 * it through GameCenterSDK.doSinglePay, for content orders and wallet recharges alike. Both paths
 * apply the same checks: the amount must parse to a positive int, the product name is cut to
 * PRODUCT_NAME_MAX_LENGTH characters and the order string must be non-empty. The SDK's success and
 * failure callbacks then route to the base controller's handlers for that flow.
 */
package com.caldevio.kada.module.pay.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.pay.model.OppoPayInfo;
import com.caldevio.logger.LogHelper;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

public class OppoPayController extends BasePayController {

    /**
     * Upper bound on the product name passed to PayInfo; longer names are truncated, not rejected.
     */
    private static final int PRODUCT_NAME_MAX_LENGTH = 40;

    public OppoPayController(Context context) {
        super(context);
    }

    @Override
    protected int getPayChannel() {
        return CHANNEL_PAY_OPPO;
    }

    @Override
    protected void doContinuePaySuccess(String ret) {
        // Empty data starts nothing and shows no message.
        if (TextUtils.isEmpty(ret)) {
            return;
        }
        Gson gson = new Gson();
        OppoPayInfo oppoPayInfo = gson.fromJson(ret, new TypeToken<OppoPayInfo>() {
        }.getType());
        if (null != oppoPayInfo) {
            String strPrice = oppoPayInfo.getAmount();
            // A null or non-numeric amount throws NumberFormatException, which is logged and
            // leaves 0. For example "1990" gives 1990, while "19.90" gives 0 and the method then
            // does nothing.
            int price = 0;
            try {
                price = Integer.parseInt(strPrice);
            } catch (NumberFormatException e) {
                LogHelper.printStackTrace(e);
            }
            if (price > 0) {
                // Cleared so that paySuccess skips the server order query for this channel.
                outTradeNo = null;
                String productName = oppoPayInfo.getProductName();
                // For example, a 55-character name keeps only its first 40 characters; null and
                // empty names pass through unchanged.
                if (!TextUtils.isEmpty(productName) && productName.length() > PRODUCT_NAME_MAX_LENGTH) {
                    productName = productName.substring(0, PRODUCT_NAME_MAX_LENGTH);
                }
                // An empty order shows a toast and stops before the SDK is called, so neither
                // paySuccess nor payFail runs.
                if(TextUtils.isEmpty(oppoPayInfo.getOrder())){
                    ToastUtils.showToast(R.string.order_null_error);
                    return;
                }
                PayInfo payInfo = new PayInfo(oppoPayInfo.getOrder(),"", price);
                payInfo.setProductName(productName);
                payInfo.setProductDesc(oppoPayInfo.getProductDesc());
                payInfo.setCallbackUrl(oppoPayInfo.getCallbackUrl());
                payInfo.setUseCachedChannel(false);
                // Success goes to paySuccess and failure to payFail; the carrier-pay callback
                // below is left empty, so that path reports neither.
                GameCenterSDK.getInstance().doSinglePay(mContext, payInfo, new SinglePayCallback() {
                    @Override
                    public void onSuccess(String s) {
                        paySuccess();
                    }

                    @Override
                    public void onFailure(String s, int i) {
                        payFail();
                    }

                    @Override
                    public void onCallCarrierPay(PayInfo payInfo, boolean b) {

                    }
                });
            }
        }
    }

    @Override
    public void invokePaySdkToRecharge(String ret) {
        if (TextUtils.isEmpty(ret)) {
            return;
        }
        Gson gson = new Gson();
        OppoPayInfo oppoPayInfo = gson.fromJson(ret, new TypeToken<OppoPayInfo>() {
        }.getType());
        if (null != oppoPayInfo) {
            // Same amount rule as for orders: a value that does not parse to a positive int starts
            // no recharge.
            String strPrice = oppoPayInfo.getAmount();
            int price = 0;
            try {
                price = Integer.parseInt(strPrice);
            } catch (NumberFormatException e) {
                LogHelper.printStackTrace(e);
            }
            if (price > 0) {
                // Stored before the empty-order check, so an empty order leaves rechargeNO empty,
                // and paySdkRechargeSuccess would then skip the status query.
                rechargeNO = oppoPayInfo.getOrder();
                String productName = oppoPayInfo.getProductName();
                if (!TextUtils.isEmpty(productName) && productName.length() > PRODUCT_NAME_MAX_LENGTH) {
                    productName = productName.substring(0, PRODUCT_NAME_MAX_LENGTH);
                }
                if(TextUtils.isEmpty(oppoPayInfo.getOrder())){
                    ToastUtils.showToast(R.string.order_null_error);
                    return;
                }
                PayInfo payInfo = new PayInfo(oppoPayInfo.getOrder(),"", price);
                payInfo.setProductName(productName);
                payInfo.setProductDesc(oppoPayInfo.getProductDesc());
                payInfo.setCallbackUrl(oppoPayInfo.getCallbackUrl());
                payInfo.setUseCachedChannel(false);
                // SDK success starts the recharge status query and failure shows the recharge
                // failure toast; the carrier-pay callback reports neither.
                GameCenterSDK.getInstance().doSinglePay(mContext, payInfo, new SinglePayCallback() {
                    @Override
                    public void onSuccess(String s) {
                        paySdkRechargeSuccess();
                    }

                    @Override
                    public void onFailure(String s, int i) {
                        paySdkRechargeFailed();
                    }

                    @Override
                    public void onCallCarrierPay(PayInfo payInfo, boolean b) {

                    }
                });
            }
        }
    }
}
