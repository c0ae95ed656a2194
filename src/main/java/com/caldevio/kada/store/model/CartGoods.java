package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * Goods in the cart: rec_id is the cart record, subtotal a price string in yuan.
 */
public class CartGoods extends BaseModel {
    private String rec_id;
    private String goods_id;
    private String subtotal;

    public String getRec_id() {
        return rec_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getSubtotal() {
        return subtotal;
    }
}
