/*
 * One payment method: pay_id is its key and pay_name its label, both kept as the server sends
 * them.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * A payment method of the store.
 */
public class Payment extends BaseModel {
    private String pay_id;
    private String pay_name;

    public String getPay_id() {
        return pay_id;
    }

    public String getPay_name() {
        return pay_name;
    }
}
