// Stand-in for Huawei's HMSAgent (com.huawei.android.hms.agent.HMSAgent, not served): HMS set-up
// and payment. A billing stand-in: no payment service runs behind it, so every payment answers
// unpaid (the user-cancelled code, no result) on the main thread.
package com.huawei.android.hms.agent;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;

public final class HMSAgent {
    /** HMS's "payment cancelled by the user" code. */
    public static final int PAY_STATE_CANCEL = 30000;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        Log.d("HMSAgent", "init " + app.getPackageName());
        return true;
    }

    public static final class Pay {
        private Pay() {
        }

        public static void pay(final PayReq request, final PayHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.d("HMSAgent", "payment " + request.requestId + " not made");
                    handler.onResult(PAY_STATE_CANCEL, null);
                }
            });
        }
    }
}
