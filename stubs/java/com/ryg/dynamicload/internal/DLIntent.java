// Stand-in for dynamic-load-apk's com.ryg.dynamicload.internal.DLIntent (not published): an Intent
// for an activity of a plugin.
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    public DLIntent() {
        super();
    }
}
