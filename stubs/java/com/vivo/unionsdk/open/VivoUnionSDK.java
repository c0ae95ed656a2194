// Stand-in for the vivo union SDK's com.vivo.unionsdk.open.VivoUnionSDK (vendor aar, not served). A
// billing stand-in: no payment service runs behind it, so every payment answers unpaid (not
// successful, code "cancel") on the main thread.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VivoUnionSDK {
    public static final String PAY_CANCEL = "cancel";

    public static void initSdk(Context context, String appId, boolean debug) {
        Log.d("VivoUnionSDK", "init " + appId);
    }

    public static void payNow(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback, int payType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(payInfo.transNo, false, PAY_CANCEL);
            }
        });
    }
}
