/*
 * Settles a wallet payment from a result string alone: doContinuePaySuccess calls paySuccess on
 * exactly "1" and payFail on anything else.
 */
package com.caldevio.kada.module.pay.controller;

import android.content.Context;

public class WalletPayController extends BasePayController {
    private static final String WALLET_PAY_SUCCESS = "1";

    public WalletPayController(Context context) {
        super(context);
    }

    @Override
    public void invokePaySdkToRecharge(String rechargeModel) {

    }

    @Override
    protected void doContinuePaySuccess(String wallet_pay_result) {
        // Calling equals on the constant keeps a null result on the payFail branch instead of
        // throwing.
        if (WALLET_PAY_SUCCESS.equals(wallet_pay_result)) {
            paySuccess();
        } else {
            payFail();
        }
    }

    @Override
    protected int getPayChannel() {
        return 99;
    }
}
