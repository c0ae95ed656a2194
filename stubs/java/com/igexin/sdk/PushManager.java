// Stand-in for Getui's com.igexin.sdk.PushManager (not served): the push client. There is no Getui
// server behind the stand-in, so the client never registers and has no client id.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static PushManager sInstance;

    private String mClientId;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        Log.d("PushManager", "push client started for " + context.getPackageName() + ", not registered");
    }

    /** The id the push server assigned, or null while the client is not registered. */
    public String getClientid(Context context) {
        return mClientId;
    }
}
