/*
 * Hosts a WalletBillFragment as this activity's single content fragment.
 */
package com.caldevio.kada.module.wallet.activity;

import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.module.wallet.fragment.WalletBillFragment;

public class WalletBillActivity extends BaseFromFragmentActivity {
    @Override
    protected Fragment getFragment() {
        // A new fragment instance is returned on each call.
        return new WalletBillFragment();
   }
}
