// Stand-in for dynamic-load-apk's com.ryg.dynamicload.DLBasePluginFragmentActivity (not published):
// the base of plugin FragmentActivities. The app runs as an ordinary APK, not inside a plugin host,
// so startPluginActivity starts the target directly.
package com.ryg.dynamicload;

import android.support.v4.app.FragmentActivity;

import com.ryg.dynamicload.internal.DLIntent;

public class DLBasePluginFragmentActivity extends FragmentActivity {
    public int startPluginActivity(DLIntent dlIntent) {
        startActivity(dlIntent);
        return DLBasePluginActivity.START_RESULT_SUCCESS;
    }
}
