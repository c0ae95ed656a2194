package com.caldevio.kada.module.pay.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * What the server prepared for an Alipay payment: the trade number and the order string.
 */
public class AliPayInfo extends BaseModel {
    private String outTradeNo;
    private String alipayJson;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getAlipayJson() {
        return alipayJson;
    }
}
