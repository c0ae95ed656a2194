// Stand-in for Bugly's upgrade service (Tencent's server, an outside service that can't be had here): a Robolectric
// shadow of com.tencent.bugly.beta.Beta's set-up and check; the served Bugly SDK stays. No newer version is published
// on it, so a check answers as Bugly does then: a user's own check (manual, not silent) shows "latest version".
package com.caldevio.stubbugly;

import android.content.Context;
import android.widget.Toast;

import com.tencent.bugly.beta.Beta;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Beta.class)
public class ShadowBeta {
    private static Context context;

    @Implementation
    protected static synchronized void init(Context appContext, boolean debug) {
        context = appContext;
    }

    /** Before init a check does nothing, as in Bugly. */
    @Implementation
    protected static void checkUpgrade(boolean isManual, boolean isSilence) {
        if (context != null && isManual && !isSilence) {
            Toast.makeText(context, Beta.strToastYourAreTheLatestVersion, Toast.LENGTH_SHORT).show();
        }
    }

    @Resetter
    public static void reset() {
        context = null;
    }
}
