// Stand-in for the OPPO/nearme game SDK's com.nearme.game.sdk.GameCenterSDK (vendor aar, not served).
// A billing stand-in: no payment service runs behind it, so every payment answers unpaid (failure
// with the user-cancelled code) on the main thread.
package com.nearme.game.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

public class GameCenterSDK {
    /** The SDK's "payment cancelled" code. */
    public static final int CODE_CANCEL = 1004;

    private static GameCenterSDK sInstance;

    public static synchronized void init(String appSecret, Context context) {
        if (sInstance == null) {
            sInstance = new GameCenterSDK();
        }
        Log.d("GameCenterSDK", "init " + context.getPackageName());
    }

    public static synchronized GameCenterSDK getInstance() {
        if (sInstance == null) {
            sInstance = new GameCenterSDK();
        }
        return sInstance;
    }

    public void doSinglePay(Context context, final PayInfo payInfo, final SinglePayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("order " + payInfo.getOrder() + " not paid", CODE_CANCEL);
            }
        });
    }
}
