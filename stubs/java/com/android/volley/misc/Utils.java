// Stand-in for the Volley fork's com.android.volley.misc.Utils (not served): platform version checks.
package com.android.volley.misc;

import android.os.Build;

public class Utils {
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
