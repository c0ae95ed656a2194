// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler (libammsdk, not
// served): receives requests and answers of the WeChat client.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
