/*
 * Shows a ServiceConfigFragment inside an activity and forwards a query URI to it. start() puts
 * the URI into the launch intent as an extra; getFragment() reads it back and passes it to the
 * fragment's onEnter.
 */
package com.caldevio.kada.main.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.caldevio.kada.base.BaseFromFragmentActivity;

public class ServiceConfigActivity extends BaseFromFragmentActivity {
    private static final String QUERY_URI = "QUERY_URI";

    public static void start(Context context, String queryURI) {
        // A null context launches nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ServiceConfigActivity.class);
        intent.putExtra(QUERY_URI, queryURI);
        context.startActivity(intent);
    }

    @Override
    protected Fragment getFragment() {
        ServiceConfigFragment fragment = new ServiceConfigFragment();
        Intent intent = getIntent();
        if (intent != null) {
            String queryURI = intent.getStringExtra(QUERY_URI);
            // A missing or empty extra skips onEnter, so the fragment is returned without a URI.
            if (!TextUtils.isEmpty(queryURI)) {
                fragment.onEnter(queryURI);
            }
        }
        return fragment;
    }
}
