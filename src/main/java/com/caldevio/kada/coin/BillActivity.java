/*
 * Activity whose single hosted fragment is a new BillFragment.
 */
package com.caldevio.kada.coin;

import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;

public class BillActivity extends BaseFromFragmentActivity {

    @Override
    protected Fragment getFragment() {
        return new BillFragment();
    }
}
