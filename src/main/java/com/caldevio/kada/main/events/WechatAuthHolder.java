/*
 * Mutable holder for a SendAuth.Resp and a String code, both null until set. They are stored
 * separately, so nothing keeps the code matching the response.
 */
package com.caldevio.kada.main.events;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WechatAuthHolder {

    SendAuth.Resp resp;
    String code;

    public WechatAuthHolder() {

    }

    public void setResp(SendAuth.Resp resp) {
        this.resp = resp;
    }

    public SendAuth.Resp getResp() {
        return resp;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }


}
