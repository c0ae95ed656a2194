// Stand-in for Huawei HMSAgent's com.huawei.android.hms.agent.hwid.handler.SignInHandler (not
// served): the outcome of a Huawei ID sign-in (code 0 = signed in).
package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public interface SignInHandler {
    void onResult(int rtnCode, SignInHuaweiId result);
}
