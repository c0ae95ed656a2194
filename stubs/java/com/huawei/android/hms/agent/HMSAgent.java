// Stand-in for Huawei's HMSAgent (com.huawei.android.hms.agent.HMSAgent, not served): HMS set-up,
// Huawei ID sign-in and payment. No HMS service runs behind it: a sign-in answers with the Huawei
// account that the run signed in on the device (Hwid.setDeviceAccount), else "not connected" with no
// account, and, as a billing stand-in, every payment answers unpaid (the user-cancelled
// code, no result); both on the main thread.
package com.huawei.android.hms.agent;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public final class HMSAgent {
    /** HMS's "payment cancelled by the user" code. */
    public static final int PAY_STATE_CANCEL = 30000;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        Log.d("HMSAgent", "init " + app.getPackageName());
        return true;
    }

    public static final class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
        /** No connection to the HMS service. */
        public static final int APICLIENT_NOT_CONNECTED = -1005;

        private AgentResultCode() {
        }
    }

    public static final class Hwid {
        private static SignInHuaweiId deviceAccount;

        private Hwid() {
        }

        /** The Huawei account signed in on the device (null: none, HMS not connected). */
        public static void setDeviceAccount(SignInHuaweiId account) {
            deviceAccount = account;
        }

        public static void signIn(boolean forceLogin, final SignInHandler handler) {
            final SignInHuaweiId account = deviceAccount;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(account == null ? AgentResultCode.APICLIENT_NOT_CONNECTED : AgentResultCode.HMSAGENT_SUCCESS, account);
                }
            });
        }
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
