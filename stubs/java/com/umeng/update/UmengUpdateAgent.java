// Stand-in for Umeng's com.umeng.update.UmengUpdateAgent (not served): the app-update check. There is
// no update server behind the stand-in, so a check never finds a newer version.
package com.umeng.update;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class UmengUpdateAgent {
    public static void setDefault() {
        UMConfigure.log("update agent reset to defaults");
    }

    public static void update(Context context) {
        UMConfigure.log("update check for " + context.getPackageName() + ": no newer version");
    }
}
