// Stand-in for Huawei HMSAgent's com.huawei.android.hms.agent.pay.handler.PayHandler (not served):
// the outcome of a payment (code 0 = paid).
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {
    void onResult(int retCode, PayResultInfo info);
}
