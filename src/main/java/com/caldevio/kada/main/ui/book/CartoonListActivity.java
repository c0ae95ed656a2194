/*
 * Opens a screen that hosts a CartoonListFragment and passes it a FragParamData through the
 * launching Intent. start puts the data in as a serializable extra, and getFragment reads it back
 * and hands it to the new fragment.
 */
package com.caldevio.kada.main.ui.book;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.main.common.FragParamData;

public class CartoonListActivity extends BaseFromFragmentActivity {
    private static final String FRAG_PARAM_DATA = "fragParaData";

    public static void start(Context context, FragParamData data) {
        // With a null context, start does nothing rather than fail.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CartoonListActivity.class);
        intent.putExtra(FRAG_PARAM_DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected Fragment getFragment() {
        CartoonListFragment frag = new CartoonListFragment();
        Intent intent = getIntent();
        if (intent != null) {
            FragParamData data = (FragParamData) intent.getSerializableExtra(FRAG_PARAM_DATA);
            // When the extra is absent, the fragment is returned without onEnter being called.
            if (data != null) {
                frag.onEnter(data);
            }
        }
        return frag;
    }
}
