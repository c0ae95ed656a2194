/*
 * Carries one WXPayEntryActivity.PayResult to WxPayController.onEvent, which ignores a null
 * result.
 */
package com.caldevio.kada.module.pay.event;

import com.caldevio.kada.wxapi.WXPayEntryActivity;

public class WxPayEvent {
    WXPayEntryActivity.PayResult payResult;

    public WxPayEvent(WXPayEntryActivity.PayResult payResult) {
        this.payResult = payResult;
    }

    public WXPayEntryActivity.PayResult getPayResult() {
        return payResult;
    }
}
