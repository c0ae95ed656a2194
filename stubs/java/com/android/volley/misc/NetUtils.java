// Stand-in for the Volley fork's com.android.volley.misc.NetUtils (not served): the User-Agent that
// names the app and its version.
package com.android.volley.misc;

import android.content.Context;
import android.content.pm.PackageManager;

public class NetUtils {
    public static String getUserAgent(Context context) {
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            userAgent = packageName + "/" + context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the generic agent
        }
        return userAgent;
    }
}
