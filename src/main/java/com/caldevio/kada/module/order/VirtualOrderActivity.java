/*
 * Hosts a new PurchaseRecordFragment, created on every getFragment call, inside the base fragment
 * activity.
 */
package com.caldevio.kada.module.order;

import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;

public class VirtualOrderActivity extends BaseFromFragmentActivity {


    @Override
    protected Fragment getFragment() {
        return new PurchaseRecordFragment();
    }
}
