/*
 * Declares what a payment controller does: create or continue an order and pay it, create a
 * recharge order and pass it to a payment SDK, and report success or failure for each flow.
 */
package com.caldevio.kada.module.pay;

import com.caldevio.kada.module.wallet.model.WalletLevelItemVO;

import java.util.Map;

public interface IPay {
    // 付款
    void payFail();
    void paySuccess();

    // 充值
    void paySdkRechargeSuccess();
    void paySdkRechargeFailed();

    // 创建订单
    void createOrder(Map<String, Object> reqData);
    // 继续支付
    void continuePay(Map<String, Object> reqData);
    // 创建充值订单
    void createRechargeOrder(WalletLevelItemVO itemVO);
    // 调用支付SDK进行充值
    void invokePaySdkToRecharge(String payInfo);
}
