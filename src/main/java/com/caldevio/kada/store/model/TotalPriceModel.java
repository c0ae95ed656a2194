package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * The price of an order with its shipping, in yuan.
 */
public class TotalPriceModel extends BaseModel {
    private String total_amount;

    public String getTotal_amount() {
        return total_amount;
    }
}
