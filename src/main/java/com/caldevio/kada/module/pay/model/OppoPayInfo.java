/*
 * Carries the order fields the server prepared for an OPPO payment, all as Strings, with getters
 * only.
 */
package com.caldevio.kada.module.pay.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * What the server prepared for an OPPO payment. amount is in fen.
 */
public class OppoPayInfo extends BaseModel {
    private String order;
    /**
     * amount is text, not a number, so a caller must parse it: "990" stands for 990 fen, which is
     * 9.90 yuan.
     */
    private String amount;
    private String productName;
    private String productDesc;
    private String callbackUrl;

    public String getOrder() {
        return order;
    }

    public String getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
