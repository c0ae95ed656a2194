/*
 * Opens a screen whose content is a new MotherBookFragment, supplied through getFragment to the
 * BaseFromFragmentActivity parent; start launches it from any Context.
 */
package com.caldevio.kada.module.excellent;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.main.ui.fragment.MotherBookFragment;

public class SelectBookActivity extends BaseFromFragmentActivity {

    public static void start(Context context) {
        // A null context makes start return silently instead of failing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SelectBookActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected Fragment getFragment() {
        return new MotherBookFragment();
    }
}
