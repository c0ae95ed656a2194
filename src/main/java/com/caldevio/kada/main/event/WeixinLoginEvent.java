package com.caldevio.kada.main.event;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * The answer of a WeChat login: whether it succeeded, its auth response and the tag of the
 * screen that asked.
 */
public class WeixinLoginEvent {
    private boolean success;
    private SendAuth.Resp resp;
    private String tag;

    public String getAuthTag() {
        return tag;
    }

    public String getFrom() {
        return tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public SendAuth.Resp getResp() {
        return resp;
    }

    public void setResp(SendAuth.Resp resp) {
        this.resp = resp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
