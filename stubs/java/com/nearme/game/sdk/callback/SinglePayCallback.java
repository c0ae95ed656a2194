// Stand-in for the OPPO/nearme game SDK's com.nearme.game.sdk.callback.SinglePayCallback (vendor aar,
// not served): the outcome of a payment.
package com.nearme.game.sdk.callback;

import com.nearme.game.sdk.common.model.biz.PayInfo;

public interface SinglePayCallback {
    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);

    void onCallCarrierPay(PayInfo payInfo, boolean bySelectSMSPay);
}
