// Stand-in for Bugly's crash reporting service (Tencent's server, an outside service that can't be had here): a
// Robolectric shadow of com.tencent.bugly.Bugly.init; the served Bugly SDK stays. It keeps the context, as Bugly does,
// and reports nothing.
package com.caldevio.stubbugly;

import android.content.Context;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Bugly.class)
public class ShadowBugly {

    @Implementation
    protected static synchronized void init(Context context, String appId, boolean debug, BuglyStrategy strategy) {
        Bugly.applicationContext = context.getApplicationContext();
    }
}
