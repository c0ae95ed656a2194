/*
 * Activity whose only own behaviour is returning a new BookHistoryFragment on each getFragment
 * call.
 */
package com.caldevio.kada.main.ui.book;

import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;

public class BookHistoryActivity extends BaseFromFragmentActivity {

    @Override
    protected Fragment getFragment() {
        return new BookHistoryFragment();
    }

}
