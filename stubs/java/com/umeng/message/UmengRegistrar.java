// Stand-in for Umeng's com.umeng.message.UmengRegistrar (not served): the device token the push
// server assigned. Without a push server the device is never registered, so the token is empty.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
