/*
 * Opens the anchor list screen with an optional title carried in the launching intent. When the
 * screen builds its fragment, a non-empty title is handed over before the fragment's view exists,
 * so the title bar can use it.
 */
package com.caldevio.kada.organization;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.caldevio.kada.base.BaseFromFragmentActivity;

public class AnchorListActivity extends BaseFromFragmentActivity {

    public static final String TITLE = "title";

    public static void start(Context context, String title) {
        if(context == null) {
            return;
        }
        Intent intent = new Intent(context, AnchorListActivity.class);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected Fragment getFragment() {
        AnchorListFragment result = new AnchorListFragment();
        Intent intent = getIntent();
        if(intent != null) {
            String title = intent.getStringExtra(TITLE);
            // An empty or missing title is not passed on, so the fragment uses its default title.
            if(!TextUtils.isEmpty(title)) {
                result.onEnter(title);
            }
        }
        return result;
    }
}
