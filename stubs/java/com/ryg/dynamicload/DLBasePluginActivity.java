// Stand-in for dynamic-load-apk's com.ryg.dynamicload.DLBasePluginActivity (not published): the base
// of plugin activities. The app runs as an ordinary APK, not inside a plugin host, so a plugin
// activity is a plain Activity and startPluginActivity starts the target directly.
package com.ryg.dynamicload;

import android.app.Activity;

import com.ryg.dynamicload.internal.DLIntent;

public class DLBasePluginActivity extends Activity {
    public static final int START_RESULT_SUCCESS = 0;

    public int startPluginActivity(DLIntent dlIntent) {
        startActivity(dlIntent);
        return START_RESULT_SUCCESS;
    }
}
