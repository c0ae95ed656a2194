package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * Goods of an order.
 */
public class OrderGoods extends BaseModel {
    private String product_id;

    public String getProduct_id() {
        return product_id;
    }
}
