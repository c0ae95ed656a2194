/*
 * Carries the server's reply for a WeChat app payment: our trade number plus the request fields
 * WeChat needs, all kept as Strings with getters only.
 */
package com.caldevio.kada.module.pay.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * What the server prepared for a WeChat payment: the fields of a WeChat pay request.
 */
public class WeChatModel extends BaseModel {
    private String outTradeNo;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String packagevalue;
    private String noncestr;
    /**
     * Like every field here, timestamp is a String, so nothing converts it and it is passed on
     * exactly as the server sent it.
     */
    private String timestamp;
    /**
     * WeChat checks this signature against the other request fields, so those fields must reach
     * WeChat exactly as received for the check to pass.
     */
    private String sign;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackagevalue() {
        return packagevalue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
