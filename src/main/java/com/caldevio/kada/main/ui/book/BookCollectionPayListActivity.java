/*
 * Hosts a BookCollectionPayListFragment and gives it a title and a product id read from the
 * launching intent's extras.
 */
package com.caldevio.kada.main.ui.book;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.main.common.FragParamData;

/**
 * 书集 付费列表
 */
public class BookCollectionPayListActivity extends BaseFromFragmentActivity {

    @Override
    protected Fragment getFragment() {
        BookCollectionPayListFragment fragment = new BookCollectionPayListFragment();
        Intent intent = getIntent();
        if(intent == null) {
            return null;
        }
        String title = intent.getStringExtra("INTENT_KEY_COLLECTION_PAY_LIST_TITLE");
        // If this extra is missing, the id passed on is 0. With no intent at all, getFragment
        // returns null instead of the fragment.
        int productServerId = intent.getIntExtra("INTENT_KEY_COLLECTION_PAY_LIST_EXTFLAG", 0);
        fragment.onEnter(new FragParamData(0, title, Integer.valueOf(productServerId)));
        return fragment;
    }
}
