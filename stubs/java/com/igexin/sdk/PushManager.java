// Stand-in for Getui's com.igexin.sdk.PushManager (not served): the push client. There is no Getui
// server behind the stand-in: initialize registers the device locally and gives it the client id a push
// service hands out (32 hex digits, the same on each start of the app on this device).
package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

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
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            StringBuilder id = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((context.getPackageName() + ":" + device).getBytes("UTF-8"))) {
                id.append(String.format("%02x", b & 0xff));
            }
            mClientId = id.toString();
            Log.d("PushManager", "push client registered for " + context.getPackageName() + ": " + mClientId);
        } catch (Exception e) {
            Log.e("PushManager", "push client not registered", e);
        }
    }

    /** The id the push service assigned, or null while the client is not registered. */
    public String getClientid(Context context) {
        return mClientId;
    }
}
